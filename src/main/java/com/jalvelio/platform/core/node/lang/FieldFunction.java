package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Função que retorna o campo informado (utilizada para retornar o valor de um campo numa função).
 */
@ClassId("FieldFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_Default_16x16.png")
@Deprecated
public class FieldFunction extends Function {

    /**
     * PROP_FIELD_ID: Id do campo cujo valor será retornado
     */
    public static String PROP_FIELD_ID = "fieldId";

    /**
     * Only this id is stored; the Field itself is looked up from it each time it is needed.
     */
    private String fieldId;

    private Field cachedField;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The property holds the id string, but editors get the resolved Field through
        // getIdentifiableValue().
        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return fieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                // Goes through getField() so that the optimized cache is used.
                return getField();
            }
        };
        prop.setName(CoreBundle.getString("FieldFunction.PROP_FIELD_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // The cache is cleared before super.initOptimized() so that a field resolved in an earlier
        // optimized run is never reused.
        cachedField = null;

        super.initOptimized();
    }

    /**
     * Define a Propriedade {@code PROP_FIELD_ID}.
     * 
     * @param fieldId
     *            id do campo a ser setado
     */
    private void setFieldId(String fieldId) {
        getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
    }

    /**
     * Retorna o campo cujo valor será retornado pela função
     * 
     * @return o campo cujo valor será retornado pela função
     */
    public Field getField() {
        // When optimized, the lookup runs once and is cached. A null result is not cached, so the
        // lookup repeats until it succeeds. When not optimized, every call looks the field up
        // again, so a changed fieldId takes effect at once.
        if (isOptimized()) {
            if (cachedField == null) {
                cachedField = doGetField();
            }
            return cachedField;
        }
        return doGetField();
    }

    private Field doGetField() {
        return FieldProviderUtil.getClosestFieldById(this, fieldId);
    }

    /**
     * Seta o campo cujo valor será retornado pela função
     * 
     * @param field
     *            campo a ser setado
     */
    public void setField(Field field) {
        // A null field is stored as an empty id, not as null.
        if (field != null) {
            setFieldId(field.getId());
        } else {
            setFieldId("");
        }
    }

    /**
     * Retorna uma lista de possíveis campos cujo valor pode ser retornado pela função.
     * 
     * @return uma lista de possiveis campos
     */
    public ListMap<Field> getPossibleFields() {
        return FieldProviderUtil.getClosestFields(this);
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // The closest fields are offered as the choices for the field id property.
        if (PROP_FIELD_ID.equals(propertyId)) {
            return getPossibleFields();
        }
        return super.getPossiblePropertyValues(propertyId);

    }

    /**
     * Retorna o tipo resultante da função
     * 
     * @return o tipo resultante da função
     */
    @Override
    public FieldType getResultType() {

        Field field = getField();

        if (field != null) {
            return field.getFieldType();
        }

        // Used when the id does not resolve to a field.
        return FieldType.UNDEFINED;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
        Field field = getField();
        if (field != null) {
            // Only a resolved field is reported as required.
            requiredFields.add(field);
        }
    }
}
