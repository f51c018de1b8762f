package com.jalvelio.platform.core.node.task.dataflow;

import com.jalvelio.platform.core.node.AbstractDocumentedNode;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.Collections;
import java.util.List;

/**
 * By default a step takes its fields from the first step linked into it, unless another
 * FieldProvider is set.
 */
public abstract class DataStep extends AbstractDocumentedNode implements DocumentedNode, FieldProviderNode {

    public static final String PROP_POSITION_X = "positionX";
    public static final String PROP_POSITION_Y = "positionY";

    private int positionX;
    private int positionY;
    private ListMap<DataStep> cachedInputSteps;
    private ListMap<DataStep> cachedOutputSteps;
    private ListMap<Field> cachedFields;

    private class PreviousDataStepFieldProvider implements FieldProvider {

        public PreviousDataStepFieldProvider() {
        }

        @Override
        public Field getFieldById(String fieldId) {

            // Only the first input step counts; fields from further inputs are not exposed here.
            // With no input, lookups give null and an empty map.
            if (!getInputSteps().isEmpty()) {
                return getInputSteps().getFirst().getFieldById(fieldId);
            } else {
                return null;
            }
        }

        @Override
        public ListMap<? extends Field> getFields() {

            if (!getInputSteps().isEmpty()) {
                return getInputSteps().getFirst().getFields();
            } else {
                return ListMaps.emptyListMap();
            }
        }
    }

    private FieldProvider fieldProvider = new PreviousDataStepFieldProvider();

    @Override
    public FieldProvider getFieldProvider() {
        return fieldProvider;
    }

    @Override
    public void setFieldProvider(FieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    @Override
    protected void initProperties() {

        super.initProperties();

        Property prop = null;

        // Positions are stored as NUMBER properties with default 0. doSetValue casts to Integer,
        // so a value of any other type fails.
        prop = new Property(PROP_POSITION_X, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return positionX;
            }

            @Override
            protected void doSetValue(Object newValue) {
                positionX = (Integer) newValue;
            }
        };
        prop.setName("Posição X");
        getProperties().add(prop);

        prop = new Property(PROP_POSITION_Y, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return positionY;
            }

            @Override
            protected void doSetValue(Object newValue) {
                positionY = (Integer) newValue;
            }
        };
        prop.setName("Posição Y");
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {

        // All three caches are dropped so the next optimized phase rebuilds links and fields.
        cachedInputSteps = null;
        cachedOutputSteps = null;
        cachedFields = null;

        super.initOptimized();
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        getProperties().getById(PROP_POSITION_X).setValue(positionX);
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        getProperties().getById(PROP_POSITION_Y).setValue(positionY);
    }

    public DataFlow getDataFlow() {
        return (DataFlow) getParent();
    }

    @Override
    public void validate() throws InvalidNodeException {

        super.validate();
        
        // The node is marked invalid before the checks, so any exception below leaves it invalid.
        // Only a full pass reaches setValid(true).
        setValid(false);
        
        FieldProviderUtil.validadeFieldProviderNode(this);

        if (getInputSteps().size() < getMinInputSteps()) {

            // A minimum of 1 gets its own message. A minimum equal to the maximum is reported as
            // an exact count, and anything else as "at least".
            if (getMinInputSteps() == 1) {
                throw new InvalidNodeException(this, "O componente deve ter uma entrada de dados vinda de outro componente.");
            }

            if (getMinInputSteps() == getMaxInputSteps()) {
                throw new InvalidNodeException(this, "O componente deve ter " + getMinInputSteps() + " entradas de dados vindas de outros componentes.");
            }

            throw new InvalidNodeException(this, "O componente deve ter pelo menos " + getMinInputSteps() + " entrada(s) de dados vinda(s) de outro(s) componente(s).");
        }

        setValid(true);
    }

    public ListMap<DataStep> getInputSteps() {

        if (isOptimized()) {
            if (cachedInputSteps == null) {
                // The flow computes the inputs from its links. In optimized mode the result is
                // reused until initOptimized.
                cachedInputSteps = getDataFlow().getInputSteps(this);
            }
            return cachedInputSteps;
        }

        return getDataFlow().getInputSteps(this);
    }

    public ListMap<DataStep> getOutputSteps() {

        if (isOptimized()) {
            if (cachedOutputSteps == null) {
                cachedOutputSteps = getDataFlow().getOutputSteps(this);
            }
            return cachedOutputSteps;
        }

        return getDataFlow().getOutputSteps(this);
    }

    /**
     * Retorna o número máximo de <b>{@code DataStep}s</b> com a saída ligada à
     * entrada deste <b>{@code DataStep}</b>. O valor padrão é <b>1</b>.
     *
     * @return O número máximo de {@code DataStep}s com a saída ligada a este
     * {@code DataStep}.
     */
    public int getMaxInputSteps() {
        return 1;
    }

    /**
     * Retorna o número mínimo de <b>{@code DataStep}s</b> com a saída ligada à
     * entrada deste <b>{@code DataStep}</b>. O valor padrão é <b>1</b>, o que
     * indica que para satisfazer essa regra pelo menos <b>1</b>
     * {@code DataStep} deve ter a sua saída ligada à entrada deste
     * {@code DataStep}.
     * <p>
     * Caso o retorno deste método seja <b>0</b>, a entrada deste
     * {@code DataStep} não precisa, obrigatoriamente, estar ligada à saída de
     * algum outro {@code DataStep}.</p>
     *
     * @return O número mínimo de {@code DataStep}s com a saída ligada a este
     * {@code DataStep}.
     */
    public int getMinInputSteps() {
        return 1;
    }

    /**
     * Retorna o número máximo de <b>{@code DataStep}s</b> que podem ter a
     * entrada ligada à saída deste <b>{@code DataStep}</b>. O valor padrão é
     * <b>{@code Integer.MAX_VALUE}</b>.
     *
     * @return O número máximo de {@code DataStep}s que podem ter a entrada
     * ligada à saída deste {@code DataStep}.
     */
    public int getMaxOutputSteps() {
        return Integer.MAX_VALUE;
    }

    /**
     * Callers always get an unmodifiable view. Subclasses supply the content through doGetFields.
     */
    public final ListMap<Field> getFields() {
        if (isOptimized()) {
            if (cachedFields == null) {
                // Cached only while optimized, so fields change only after initOptimized resets
                // the cache.
                cachedFields = ListMaps.unmodifiableListMap(doGetFields());
            }
            return cachedFields;
        }
        return ListMaps.unmodifiableListMap(doGetFields());
    }

    public abstract Field getFieldById(String fieldId);

    public List<Enum> getPossibleInputQualifiers() {
        return Collections.emptyList();
    }

    public List<Enum> getPossibleOutputQualifiers() {
        return Collections.emptyList();
    }

    public Enum getNextDefaultInputQualifier() {
        return null;
    }

    public Enum getNextDefaultOutputQualifier() {
        return null;
    }

    protected abstract ListMap<Field> doGetFields();
}
