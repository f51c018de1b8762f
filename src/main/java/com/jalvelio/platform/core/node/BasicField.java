/*
 * A Field whose data type is an editable FieldType enumeration property and whose persistence name
 * is always its name. The persistence name shows up as a read-only, disabled property and cannot
 * be set through any path, while getPossiblePropertyValues offers every FieldType constant as the
 * choices for the type property.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Basic implementation of a {@link Field}.
 */
@ClassId("BasicField")
@NodeSpecification
public class BasicField extends AbstractNode implements Field {

    public static final String PROP_FIELD_TYPE = "fieldType";

    private FieldType fieldType;
    /**
     * One unmodifiable list of every FieldType constant, built once and shared by all instances,
     * so callers cannot alter the choices.
     */
    private static final List<FieldType> possibleFieldTypes;

    static {
        possibleFieldTypes = Collections.unmodifiableList(Arrays.asList(FieldType.values()));
    }

    public BasicField() {
    }

    /**
     * setFieldType looks the property up by id, so the "fieldType" property must already be
     * registered when this constructor body runs.
     */
    public BasicField(FieldType fieldType) {
        setFieldType(fieldType);
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The getter mirrors getName and the setter ignores input, so this property only displays
        // the name; setValue on it changes nothing.
        prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT) {

            @Override
            protected Object doGetValue() {
                return getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                // O persistenceName nunca pode ser atribuído.
            }

        };
        prop.setName(CoreBundle.getString("BasicField.PROP_PERSISTENCE_NAME"));
        prop.setReadOnly(true);
        prop.setEnabled(false);
        getProperties().add(prop);

        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {

            @Override
            protected Object doGetValue() {
                return fieldType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fieldType = (FieldType) newValue;
            }

        };
        prop.setName(CoreBundle.getString("BasicField.PROP_FIELD_TYPE"));
        getProperties().add(prop);
    }

    @Override
    public String getPersistenceName() {
        return getName();
    }

// <editor-fold defaultstate="collapsed" desc="API de alto nível">
    @Override
    public void setPersistenceName(String newVal) {
        // The persistence name is tied to the name, so callers must rename the field with setName
        // instead.
        throw new UnsupportedOperationException("Unsupported.");
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
    }

    /**
     * Retorna a lista de valores válidos para {@link #getFieldType() } ({@link FieldType}).
     */
    public List<FieldType> getPossibleFieldTypes() {
        return possibleFieldTypes;
    }

// </editor-fold>
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // Only the field type property gets a fixed list of choices here; every other id is
        // answered by the superclass.
        if (PROP_FIELD_TYPE.equals(propertyId)) {
            return getPossibleFieldTypes();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

}
