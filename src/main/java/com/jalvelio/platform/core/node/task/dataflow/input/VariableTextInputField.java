/*
 * Input field for delimited text files that adds a field-type property to FileInputField. The type
 * is stored in fieldType and read and written only through that property. Its allowed values are a
 * fixed list of five types, shared by all instances.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that represents a field of a variable text file. In addition to the basic field common properties, it's
 * possible to set its type.
 *
 */
@ClassId("VariableTextInputField")
@NodeSpecification
public class VariableTextInputField extends FileInputField implements Node {
    
    /**
     * The constant that identifies the property field type
     */
    public static final String PROP_FIELD_TYPE = "fieldType";   
    
    // Identifies the list of possible types for fields of variable text files
    private static List<FieldType> possibleFieldTypes;
    
    static {
        // The list is filled as a mutable ArrayList, then replaced by an unmodifiable view, so
        // callers of getPossibleFieldTypes cannot change the shared list.
        possibleFieldTypes = new ArrayList<>();
        possibleFieldTypes.add(FieldType.STRING);
        possibleFieldTypes.add(FieldType.BOOLEAN);
        possibleFieldTypes.add(FieldType.SMALLINT);
        possibleFieldTypes.add(FieldType.BIGINT);
        possibleFieldTypes.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(possibleFieldTypes);        
    }
    
    
   /**
    * Written only by the property's setter; the property's default value is STRING.
    */
   private FieldType fieldType;
    
    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        // Goes through the property so that doSetValue stays the only place fieldType is written.
        this.getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
    }
    
    public List<FieldType> getPossibleFieldTypes() {
        return possibleFieldTypes;
    }


    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // Comparing from the constant means a null propertyId falls through to the superclass
        // instead of failing here.
        if (PROP_FIELD_TYPE.equals(propertyId)) return this.getPossibleFieldTypes();
        else return super.getPossiblePropertyValues(propertyId);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        
        prop = new Property(
                PROP_FIELD_TYPE,
                PropertyType.ENUMERATION,
                FieldType.STRING) {
            
            @Override
            protected Object doGetValue() {
                return fieldType;
            }
            
            @Override
            protected void doSetValue(Object newValue) {
                fieldType = (FieldType) newValue;
            }
        };
        prop.setName(CoreBundle.getString("VariableTextInputField.PROP_FIELD_TYPE"));
        getProperties().add(prop); 
    }  
}
