/*
 * Deprecated function node that holds a literal value as text, together with the type that text
 * should be read as; both are set through properties. initProperties binds fieldType (default
 * BIGINT) and value (default empty, not required) to their fields. getParsedValue turns the text
 * into an object of that type through FieldUtil, and validate uses that parse to decide whether
 * the node is valid. getResultType reports the chosen type. It adds no inputs of its own.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ClassId("ValueFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_Default_16x16.png")
@Deprecated
public class ValueFunction extends Function {

    public static String PROP_FIELD_TYPE = "fieldType";
    public static String PROP_VALUE = "value";

    /**
     * Begins as a mutable list that the static block fills and then replaces with an unmodifiable
     * wrapper, so later callers cannot change the offered types; OBJECT is not among them.
     */
    private static List<FieldType> possibleFieldTypes = new ArrayList();

    static {
        possibleFieldTypes.add(FieldType.STRING);
        possibleFieldTypes.add(FieldType.DATE_TIME);
        possibleFieldTypes.add(FieldType.BOOLEAN);
        possibleFieldTypes.add(FieldType.BIGINT);
        possibleFieldTypes.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(possibleFieldTypes);
    }

    private FieldType fieldType;
    private String value;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Enumeration property with BIGINT as its default type, bound to the fieldType field.
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.BIGINT) {

            @Override
            protected Object doGetValue() {
                return fieldType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fieldType = (FieldType) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValueFunction.PROP_FIELD_TYPE"));
        getProperties().add(prop);

        // Text property for the literal; it is not required, so an empty value is allowed.
        prop = new Property(PROP_VALUE, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return value;
            }

            @Override
            protected void doSetValue(Object newValue) {
                value = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValueFunction.PROP_VALUE"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        getProperties().getById(PROP_VALUE).setValue(value);
    }

    public Object getParsedValue() throws InvalidValueException {
        // Null or empty text means "no value" and returns null without parsing, whatever the type;
        // for example, value "" with type DATE_TIME yields null and passes validation.
        if (value == null || value.isEmpty()) {
            return null;
        }
        else {
            // Otherwise the text is parsed with the current type, and any exception from the parse
            // propagates to the caller.
            return FieldUtil.parseFieldValue(fieldType, value);
        }
    }

    public static List<FieldType> getPossibleFieldTypes() {
        return possibleFieldTypes;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {

        if (PROP_FIELD_TYPE.equals(propertyId)) {
            return getPossibleFieldTypes();
        }
        else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // The node is marked invalid before parsing, so it stays invalid if parsing throws; only a
        // successful parse reaches setValid(true).
        setValid(false);
        try {
            getParsedValue();
        }
        catch (Exception ex) {
            // Wraps any exception from parsing, not only InvalidValueException, with this node as
            // the failing node.
            throw new InvalidNodeException(this, ex);
        }
        setValid(true);
    }

    /**
     * Returns the fieldType property's value, so it follows property edits.
     */
    public FieldType getResultType() {
        return this.getFieldType();
    }

    /**
     * Contributes no required fields.
     */
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
