/*
 * Connects two DataStep nodes of the parent DataFlow by keeping their ids and optional enum
 * qualifiers as node properties. Every setter writes through its Property, whose anonymous
 * subclass stores the value in a field. The getters turn the ids back into steps by looking them
 * up in the DataFlow's step list, caching the result while the node is optimized. getName and the
 * possible-values lists build on those lookups, so the link's parent must be a DataFlow before any
 * of them is called.
 */
package com.jalvelio.platform.core.node.task.dataflow;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collections;
import java.util.List;

@ClassId("DataLink")
@NodeSpecification()
public final class DataLink extends AbstractNode implements Node {

    public static final String PROP_SOURCE_STEP = "sourceStep";
    public static final String PROP_SOURCE_QUALIFIER = "sourceQualifier";
    public static final String PROP_TARGET_STEP = "targetStep";
    public static final String PROP_TARGET_QUALIFIER = "targetQualifier";

    /**
     * Ids of the linked steps, resolved on demand by getSourceStep and getTargetStep; a null step
     * is stored here as an empty id, matching the property default.
     */
    private String sourceStepId;
    /**
     * Optional qualifiers picked from the steps' possible output and input qualifiers; the base
     * DataStep offers none, so they stay null unless a step subclass supplies them.
     */
    private Enum sourceQualifier;
    private String targetStepId;
    private Enum targetQualifier;
    /**
     * Resolved steps, used only while isOptimized() is true and reset by initOptimized.
     */
    private DataStep cachedSourceStep;
    private DataStep cachedTargetStep;

    /**
     * Steps are set before their qualifiers, since each default qualifier is asked of the step
     * itself. Both arguments must be non-null because their qualifier methods are called directly.
     */
    public static DataLink createInstance(DataStep sourceStep, DataStep targetStep) {

        DataLink dataLink = NodeBuilder.createDefaultInstance(DataLink.class);

        dataLink.setSourceStep(sourceStep);
        dataLink.setSourceQualifier(sourceStep.getNextDefaultOutputQualifier());
        
        dataLink.setTargetStep(targetStep);
        dataLink.setTargetQualifier(targetStep.getNextDefaultInputQualifier());
        
        return dataLink;
    }

    @Override
    protected void initProperties() {

        super.initProperties();

        Property prop = null;

        // Mirrors getName so editors can show the computed label; writes are ignored, and the
        // property is read-only and disabled.
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return DataLink.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Do nothing
            }
        };
        prop.setName(CoreBundle.getString("DataLink.PROP_NAME"));
        prop.setReadOnly(true);
        prop.setEnabled(false);
        getProperties().add(prop);

        // Stores only the step id, with default ""; getIdentifiableValue resolves it to the
        // DataStep object through getSourceStep.
        prop = new Property(PROP_SOURCE_STEP, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return sourceStepId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceStepId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSourceStep();
            }
        };
        prop.setName(CoreBundle.getString("DataLink.PROP_SOURCE_STEP"));
        getProperties().add(prop);

        // Has no default value and is not required, since a step may offer no qualifiers at all.
        prop = new Property(PROP_SOURCE_QUALIFIER, PropertyType.ENUMERATION) {

            @Override
            protected Object doGetValue() {
                return sourceQualifier;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceQualifier = (Enum) newValue;
            }
        };
        prop.setName(CoreBundle.getString("DataLink.PROP_SOURCE_QUALIFIER"));
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_TARGET_STEP, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return targetStepId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                targetStepId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getTargetStep();
            }
        };
        prop.setName(CoreBundle.getString("DataLink.PROP_TARGET_STEP"));
        getProperties().add(prop);

        prop = new Property(PROP_TARGET_QUALIFIER, PropertyType.ENUMERATION) {

            @Override
            protected Object doGetValue() {
                return targetQualifier;
            }

            @Override
            protected void doSetValue(Object newValue) {
                targetQualifier = (Enum) newValue;
            }
        };
        prop.setName(CoreBundle.getString("DataLink.PROP_TARGET_QUALIFIER"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {

        // Dropping the cached steps makes the next optimized lookup read the current ids again.
        cachedSourceStep = null;
        cachedTargetStep = null;

        super.initOptimized();
    }

    @Override
    public String getName() {

        // For steps named A and B this yields "[A] -> [B]"; an unresolved source gives "[] ->
        // [B]".
        StringBuilder strb = new StringBuilder();

        strb.append("[");

        DataStep sourceStep = getSourceStep();
        if (sourceStep != null) {
            strb.append(sourceStep.getName());
        }

        strb.append("] -> [");

        DataStep targetStep = getTargetStep();
        if (targetStep != null) {
            strb.append(targetStep.getName());
        }

        strb.append("]");

        return strb.toString();
    }

    protected String getSourceStepId() {
        return sourceStepId;
    }

    /**
     * Valor que indica o identificador do <b>{@link DataStep}</b> de origem.
     *
     * @param sourceStepId Identificador do <b>{@link DataStep}</b> de origem.
     */
    protected void setSourceStepId(final String sourceStepId) {
        // Going through the Property lets its doSetValue store the id, rather than writing the
        // field directly.
        getProperties().getById(PROP_SOURCE_STEP).setValue(sourceStepId);
    }

    protected String getTargetStepId() {
        return targetStepId;
    }

    /**
     * Valor que indica o identificador do <b>{@link DataStep}</b> de destino.
     *
     * @param targetStepId Identificador do <b>{@link DataStep}</b> de destino.
     */
    protected void setTargetStepId(final String targetStepId) {
        getProperties().getById(PROP_TARGET_STEP).setValue(targetStepId);
    }

    public DataFlow getDataFlow() {
        // Cast of the parent; a parent of another type fails here with a ClassCastException.
        return (DataFlow) getParent();
    }

    /**
     * Obtém o <b>{@link DataStep}</b> origem.
     *
     * @return O <b>{@link DataStep}</b> de origem.
     */
    public DataStep getSourceStep() {

        if (isOptimized()) {
            if (cachedSourceStep == null) {
                // A null lookup result is not remembered, so the lookup repeats on each call until
                // the step is found.
                cachedSourceStep = getDataFlow().getSteps().getById(sourceStepId);
            }
            return cachedSourceStep;
        }

        return getDataFlow().getSteps().getById(sourceStepId);
    }

    /**
     * Valor que indica o objeto <b>{@link DataStep}</b> de origem.
     *
     * @param step Objeto <b>{@link DataStep}</b> de origem.
     */
    public void setSourceStep(DataStep step) {
        if (step != null) {
            setSourceStepId(step.getId());
        } else {
            // A missing step is stored as an empty id rather than null.
            setSourceStepId("");
        }
    }

    public DataStep getTargetStep() {

        if (isOptimized()) {
            if (cachedTargetStep == null) {
                cachedTargetStep = getDataFlow().getSteps().getById(targetStepId);
            }
            return cachedTargetStep;
        }

        return getDataFlow().getSteps().getById(targetStepId);
    }

    public void setTargetStep(DataStep step) {
        if (step != null) {
            setTargetStepId(step.getId());
        } else {
            setTargetStepId("");
        }
    }

    public Enum getSourceQualifier() {
        return sourceQualifier;
    }

    public void setSourceQualifier(Enum sourceQualifier) {
        getProperties().getById(PROP_SOURCE_QUALIFIER).setValue(sourceQualifier);
    }

    public Enum getTargetQualifier() {
        return targetQualifier;
    }

    public void setTargetQualifier(Enum targetQualifier) {
        getProperties().getById(PROP_TARGET_QUALIFIER).setValue(targetQualifier);
    }

    public ListMap<DataStep> getPossibleSourceSteps() {
        // Offers every step of the flow as a source, with no filtering by link direction or by the
        // link's other end.
        return ListMaps.unmodifiableListMap(getDataFlow().getSteps());
    }

    public ListMap<DataStep> getPossibleTargetSteps() {
        return ListMaps.unmodifiableListMap(getDataFlow().getSteps());
    }

    public List<Enum> getPossibleSourceQualifiers() {

        // Qualifier choices depend on the currently resolved step; with no step the list is empty.
        DataStep sourceStep = getSourceStep();
        if (sourceStep != null) {
            return sourceStep.getPossibleOutputQualifiers();
        }

        return Collections.emptyList();
    }

    public List<Enum> getPossibleTargetQualifiers() {

        DataStep targetStep = getTargetStep();
        if (targetStep != null) {
            return targetStep.getPossibleInputQualifiers();
        }

        return Collections.emptyList();
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {

        // Caso o id da propriedade seja PROP_SOURCE_STEP...
        if (PROP_SOURCE_STEP.equals(propertyId)) {
            return getPossibleSourceSteps();
        }

        // Caso o id da propriedade seja PROP_TARGET_STEP...
        if (PROP_TARGET_STEP.equals(propertyId)) {
            return getPossibleTargetSteps();
        }

        // Caso o id da propriedade seja PROP_SOURCE_QUALIFIER...
        if (PROP_SOURCE_QUALIFIER.equals(propertyId)) {
            return getPossibleSourceQualifiers();
        }

        // Caso o id da propriedade seja PROP_TARGET_QUALIFIER...
        if (PROP_TARGET_QUALIFIER.equals(propertyId)) {
            return getPossibleTargetQualifiers();
        }

        // Every other property id falls back to the superclass.
        return super.getPossiblePropertyValues(propertyId);
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {

        // Compatibilidade com o antigo id de propriedade "targeStep"...
        if (propertyId.equals("targeStep")) {
            // The value under the property id "targeStep" goes straight into targetStepId,
            // bypassing the Property setter.
            targetStepId = propertyValue;
        } else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
}
