/*
 * Holds a literal constant as a field type plus its text, both kept in plain fields that two
 * registered properties read and write. The public setters go through those properties, while the
 * getters read the fields directly. getParsedValue turns the text into a typed value with
 * FieldUtil, validate treats a failed parse as an invalid node, and getDescription renders the
 * text for display. The part's result type is simply the chosen field type.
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

@ClassId("ValuePart")
@NodeSpecification
public class ValuePart extends Part {
    public static String PROP_FIELD_TYPE = "fieldType"; 
    public static String PROP_VALUE = "value"; 

    /**
     * The six types offered as choices for the fieldType property. The list is wrapped
     * unmodifiable, so every caller shares one list and any attempt to change it throws
     * UnsupportedOperationException.
     */
    private static final List<FieldType> possibleFieldTypes;
    static {
        List<FieldType> types = new ArrayList<FieldType>();
        types.add(FieldType.STRING);
        types.add(FieldType.DATE_TIME);
        types.add(FieldType.BOOLEAN);
        types.add(FieldType.SMALLINT);
        types.add(FieldType.BIGINT);
        types.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(types);
    }
    
    private FieldType fieldType;
    private String value;

    @Override
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        // The anonymous property holds no value of its own: doGetValue and doSetValue use the
        // enclosing fieldType field, so getFieldType and this property share one storage.
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.BIGINT) {
            @Override
            protected Object doGetValue() {
                return ValuePart.this.fieldType;
            }
            @Override
            protected void doSetValue(Object newValue) {
                ValuePart.this.fieldType = (FieldType) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValuePart.PROP_FIELD_TYPE")); 
        getProperties().add(prop);
        
        prop = new Property(PROP_VALUE, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return ValuePart.this.value;
            }
            @Override
            protected void doSetValue(Object newValue) {
                ValuePart.this.value = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValuePart.PROP_VALUE")); 
        prop.setRequired(false);
        getProperties().add(prop);
    }
    
    public FieldType getFieldType() {
        return this.fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        // Writes through the registered property instead of assigning the field; the field itself
        // is assigned only inside doSetValue.
        getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        getProperties().getById(PROP_VALUE).setValue(value);
    }

    /**
     * Null or empty text returns null without looking at fieldType; otherwise FieldUtil parses by
     * type and may throw InvalidValueException. Example: with NUMBER, "" gives null, while any
     * non-empty text goes to the parser.
     */
    public Object getParsedValue() throws InvalidValueException {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return FieldUtil.parseFieldValue(fieldType, value);
    }

    public static List<FieldType> getPossibleFieldTypes() {
        return possibleFieldTypes;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_FIELD_TYPE.equals(propertyId)) {
            return getPossibleFieldTypes();
        }
        return super.getPossiblePropertyValues(propertyId);
    }
    
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before parsing, so a parse that throws leaves it invalid. Any
        // exception, checked or runtime, is wrapped with this node as the offender, and the node
        // is set valid only after a successful parse.
        setValid(false);
        try {
            getParsedValue();
        } catch (Exception ex) {
            throw new InvalidNodeException(this, ex);
        }
        setValid(true);
    }

    @Override
    public FieldType getResultType() {
        return getFieldType();
    }

    @Override
    public String getDescription() {
        // Example: an empty value gives the bundle's null text, SMALLINT with 42 gives 42
        // unquoted, and STRING with abc gives abc inside double quotes.
        if (value == null || value.isEmpty()) {
            return CoreBundle.getString("ValuePart.NullDescription");
        }
        if (FieldUtil.isNumericOrBooleanType(fieldType)) {
            return value;
        }
        return "\"" + value + "\"";
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
        // no required fields
    }
}
