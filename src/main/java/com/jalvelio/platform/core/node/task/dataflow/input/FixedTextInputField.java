package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fixed-width text field located by a one-based start position and a size in characters.
 */
@ClassId("FixedTextInputField")
@NodeSpecification
public class FixedTextInputField extends FileInputField implements Node {

    @Deprecated
    private static final String PROP_OFFSET = "offset";
    public static final String PROP_START_POSITION = "startPosition";
    public static final String PROP_SIZE = "size";
    public static final String PROP_FIELD_TYPE = "fieldType";

    /**
     * Shared by all instances and unmodifiable. Callers that try to change it get
     * UnsupportedOperationException.
     */
    private static List<FieldType> possibleFieldTypes;
    private int startPosition;
    private int size;
    private FieldType fieldType;

    static {
        possibleFieldTypes = new ArrayList<FieldType>();
        possibleFieldTypes.add(FieldType.STRING);
        possibleFieldTypes.add(FieldType.BOOLEAN);
        possibleFieldTypes.add(FieldType.SMALLINT);
        possibleFieldTypes.add(FieldType.BIGINT);
        possibleFieldTypes.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(possibleFieldTypes);
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // One-based position with a default of 1. Values below 1 are rejected before the field
        // changes.
        prop = new Property(PROP_START_POSITION, PropertyType.NUMBER, 1) {
            @Override
            protected Object doGetValue() {
                return startPosition;
            }
            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                PropertyValueUtil.validateIntMinValue(this, (Integer) newValue, 1);
                startPosition = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FixedTextInputField.PROP_START_POSITION")); // NOI18N
        getProperties().add(prop);

        // Size must be at least 1, so a field never has zero width.
        prop = new Property(PROP_SIZE, PropertyType.NUMBER, 1) {
            @Override
            protected Object doGetValue() {
                return size;
            }
            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                PropertyValueUtil.validateIntMinValue(this, (Integer) newValue, 1);
                size = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FixedTextInputField.PROP_SIZE")); // NOI18N
        getProperties().add(prop);

        // The offered values come from possibleFieldTypes, through getPossiblePropertyValues.
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {
            @Override
            protected Object doGetValue() {
                return fieldType;
            }
            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                fieldType = (FieldType) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FixedTextInputField.PROP_FIELD_TYPE")); // NOI18N
        getProperties().add(prop);
    }

    /**
     * Obtém o offset (base zero) do campo, derivado da posição inicial.
     *
     * @return a posição inicial menos um
     */
    public int getOffset() {
        // Example: startPosition 5 gives offset 4.
        return startPosition - 1;
    }

    /**
     * Define o offset (base zero) do campo, convertido em posição inicial.
     *
     * @param offset o offset do campo
     */
    public void setOffset(int offset) throws InvalidPropertyValueException {
        // Example: offset 0 becomes startPosition 1. Any negative offset gives a position below 1
        // and is rejected.
        this.setStartPosition(offset + 1);
    }

    /**
     * Obtém a posição inicial do campo num registro de texto. Esta
     * posição é o offset somado de uma unidade.
     *
     * @return startPosition
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Define a posição inicial do campo num registro de texto.
     *
     * @param startPosition a posição inicial, a partir de 1
     */
    public void setStartPosition(int startPosition) throws InvalidPropertyValueException {
        getProperties().getById(PROP_START_POSITION).setValue(startPosition);
    }

    /**
     * Comprimento do campo em um registro de texto.
     *
     * @return o comprimento do campo
     */
    public int getSize() {
        return size;
    }

    /**
     * Comprimento do campo em um registro de texto.
     *
     * @param size o comprimento do campo
     */
    public void setSize(int size) throws InvalidPropertyValueException {
        getProperties().getById(PROP_SIZE).setValue(size);
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
    }

    public List<FieldType> getPossibleFieldTypes() {
        return possibleFieldTypes;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_FIELD_TYPE.equals(propertyId)) {
            return getPossibleFieldTypes();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // A antiga propriedade offset é convertida em startPosition.
        if (PROP_OFFSET.equals(propertyId)) {
            // The old offset was zero-based, so a saved "0" becomes startPosition 1. A non-numeric
            // value throws NumberFormatException.
            Integer intValue = Integer.valueOf(propertyValue);
            setStartPosition(intValue + 1);
        } else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
}
