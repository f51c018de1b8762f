package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.transform.AbstractSingleNamedField;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

/**
 * Representa um campo convertido a partir de um campo fornecido pelo nó de dados anterior.
 *
 */
@Deprecated
public abstract class ConversionField extends AbstractSingleNamedField implements Field {

    /**
     * Identificador da propriedade <code>fieldId</code>
     */
    public static final String PROP_FIELD_ID = "fieldId";

    /**
     * Identificador do campo primário (campo que é pré-requisito para a conversão)
     */
    private String fieldId;

    /**
     * Cache para o campo
     */
    private Field cachedField;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // nome
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return ConversionField.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {

            }
        };
        // The name is always derived from the converter's prefix, the source field name and the
        // suffix. The property only displays it, and doSetValue ignores writes.
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        this.getProperties().add(prop);

        // campo
        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return ConversionField.this.fieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ConversionField.this.fieldId = (String) newValue;
            }

            // Resolves the stored id to the field of the previous step, so the reference can be
            // shown as a field and not only as a raw id.
            @Override
            public Identifiable getIdentifiableValue() {
                return ConversionField.this.getField();
            }
        };
        prop.setName("Campo a Converter");
        this.getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Drops any field resolved earlier, so re-entering optimized mode looks the source up
        // again instead of reusing a stale one.
        cachedField = null;
        super.initOptimized();
    }

    @Override
    public String getName() {
        return this.getFieldConverter().getNameForConversionField(this);
    }

    /**
     * Obtém o identificador do campo requerido
     *
     * @return campo requerido
     */
    protected String getFieldId() {
        return fieldId;
    }

    /**
     * Define o identificador do campo requerido
     *
     * @param fieldId campo do tipo requerido
     */
    protected void setFieldId(String fieldId) {
        // Writes through the property, not the field directly, so direct calls and property edits
        // go through the same setValue path.
        this.getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
    }

    /**
     * Obtém o {@link FieldConverter fieldConverter} proprietário deste campo
     *
     * @return conversor proprietário
     */
    public FieldConverter getFieldConverter() {
        // Assumes the parent is a FieldConverter. Any other parent makes this cast throw
        // ClassCastException.
        return (FieldConverter) getParent();
    }

    /**
     * Obtém o campo primário referente a este mapeamento
     *
     * @return campo primário associado
     */
    public Field getField() {
        // In optimized mode the source is looked up once and cached. Otherwise it is resolved on
        // every call, so changes in the previous step are seen.
        if (isOptimized()) {
            if (cachedField == null) {
                cachedField = doGetField();
            }
            return cachedField;
        } else {
            return doGetField();
        }
    }

    private Field doGetField() {
        // obtém o passo de dados
        DataStep previousStep = getFieldConverter().getInputSteps().getFirst();
        // With no input step the field is unresolved. Null is returned, and the converter then
        // names this field "<inválido>".
        if (previousStep != null) {
            // obtém o campo utilizando o nó anterior
            return previousStep.getFieldById(fieldId);
        }
        return null;
    }

    /**
     * Define um novo campo primário referente a este mapeamento
     *
     * @param field o campo primário a ser definido
     */
    public void setField(Field field) {
        if (field != null) {
            setFieldId(field.getId());
        } else {
            // A null field is stored as an empty id, never as null.
            setFieldId("");
        }
    }

    /**
     * Obtém uma lista de campos possível como primário para esse mapeamento.
     *
     * @return lista de todos os campos possíveis
     */
    public ListMap<Field> getPossibleFields() {
        // obtém o passo de dados
        DataStep previousStep = getFieldConverter().getInputSteps().getFirst();
        if (previousStep != null) {
            // obtém os campos do nó anterior
            return previousStep.getFields();
        }
        return ListMaps.emptyListMap();
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // The field reference may only point at fields of the previous step.
        if (PROP_FIELD_ID.equals(propertyId)) {
            return this.getPossibleFields();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

}
