/*
 * Stores a pairing between one field of the first input step and one field of the target element
 * of its parent ElementDataOutput, both kept as id strings. The ids are exposed as reference
 * properties whose setters drop the matching cache and the derived name. A read-only name property
 * shows the pair as "[input -> element]". Every lookup goes through getParent(), so the node must
 * sit under an ElementDataOutput before either field resolves. Validation rejects pairs where
 * exactly one side is OBJECT-typed.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

@ClassId("ElementFieldMapping")
@NodeSpecification
public final class ElementFieldMapping extends AbstractNode 
                                       implements Node {
    /**
     * Property ids. setField and setElementField look up their properties by these ids.
     */
    public static final String PROP_FIELD_ID            = "fieldId";
    public static final String PROP_ELEMENT_FIELD_ID    = "elementFieldId";

    private String name;
    // The ID of a field of the input step, while elementFieldId references
    // an ElementField of the target element
    private String fieldId;
    private String elementFieldId;

    /**
     * Resolved objects, read only when isOptimized() is true. The id setters and initOptimized
     * clear them.
     */
    private Field cachedField;
    private ElementField cachedElementField;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return fieldId;
            }
            @Override
            protected void doSetValue(Object newValue) {
                // Clearing name makes getName rebuild the display text with the new field.
                fieldId = (String)newValue;
                cachedField = null;
                name = null;
            }
            @Override
            public Identifiable getIdentifiableValue() {
                return getField();
            }
        };
        prop.setName(CoreBundle.getString("ElementFieldMapping.PROP_FIELD_ID"));
        getProperties().add(prop);
        
        prop = new Property(PROP_ELEMENT_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return elementFieldId;
            }
            @Override
            protected void doSetValue(Object newValue) {
                // Same as the input-field setter: drops the resolved element field and the cached
                // display name.
                elementFieldId = (String)newValue;
                cachedElementField = null;
                name = null;
            }
            @Override
            public Identifiable getIdentifiableValue() {
                return getElementField();
            }
        };
        prop.setName(CoreBundle.getString("ElementFieldMapping.PROP_ELEMENT_FIELD_ID"));
        getProperties().add(prop);
    
        // Derived, read-only and disabled. The setter ignores any value.
        prop = new Property("name", PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return getName();
            }
            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName(CoreBundle.getString("ElementFieldMapping.PROP_NAME"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        cachedField = null;
        cachedElementField = null;
        super.initOptimized();
    }
    
    @Override
    public String getName() {
        // Built lazily and kept until an id setter clears it; initOptimized does not clear it.
        // With input field "qty" and no element field resolved, it reads "[qty -> ?]".
        if (name == null) {
            updateName();
        }
        return name;
    }
    
    private void updateName() {
        Field field = getField();
        String fieldName = (field == null) ? "?" : field.getName();
        ElementField elementField = getElementField();
        String elementFieldName = (elementField == null) ? "?" : elementField.getName();
        name = "[" + fieldName + " -> " + elementFieldName + "]";
    }
    
    public ElementDataOutput getElementDataOutput() {
        // The cast throws ClassCastException if the parent is any other node type.
        return  (ElementDataOutput)getParent();
    }

    public Field getField() {
        // A null lookup is not cached, so the optimized path retries it on the next call.
        if (isOptimized()) {
            if (cachedField == null) {
                cachedField = getElementDataOutput().getPossibleFieldForMappingById(fieldId);
            }
            return cachedField;
        } else {
            return getElementDataOutput().getPossibleFieldForMappingById(fieldId);
        }
    }

    public ElementField getElementField() {
        // Resolution needs the parent's element. The result is null when no element is set or the
        // id is not one of its fields.
        if (isOptimized()) {
            if (cachedElementField == null) {
                Element element = getElementDataOutput().getElement();
                if (element != null) {
                    cachedElementField = element.getFieldById(elementFieldId);
                }
            }
            return cachedElementField;
        } else {
            Element element = getElementDataOutput().getElement();
            if (element != null) {
                return element.getFieldById(elementFieldId);
            }
        }
        return null;
    }

    public void setElementField(ElementField elementField) {
        // Goes through the property so that the cache and name reset in doSetValue runs. A null
        // field stores an empty id.
        if (elementField != null) {
            getProperties().getById(PROP_ELEMENT_FIELD_ID).setValue(elementField.getId());
        } else {
            getProperties().getById(PROP_ELEMENT_FIELD_ID).setValue("");
        }
    }

    public void setField(Field field) {
        if (field != null) {
            getProperties().getById(PROP_FIELD_ID).setValue(field.getId());
        } else {
            getProperties().getById(PROP_FIELD_ID).setValue("");
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_FIELD_ID.equals(propertyId)) {
            return getPossibleFieldValues();
        } else if (PROP_ELEMENT_FIELD_ID.equals(propertyId)) {
            return getPossibleElementFieldValues();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    public ListMap<Field> getPossibleFieldValues() {
        return getElementDataOutput().getPossibleFieldsForMapping();
    }

    public ListMap<ElementField> getPossibleElementFieldValues() {
        return getElementDataOutput().getPossibleElementFieldsForMapping();
    }
    
    /**
     * These give the raw ids without resolving them. ElementDataOutput.validate uses
     * getElementFieldId to collect mapped ids even when they no longer resolve.
     */
    String getElementFieldId() {
        return elementFieldId;
    }
    
    String getFieldId() {
        return fieldId;
    }   
    
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        setValid(false);
        // If either side does not resolve, the type check is skipped and the mapping passes here.
        Field field = getField();
        ElementField elementField = getElementField();
        if ((field != null) && (elementField != null)) {
            // OBJECT must pair with OBJECT. An input field of type STRING mapped to an OBJECT
            // element field fails with the mismatch message, and an OBJECT input mapped to a
            // STRING element field fails with the first message.
            if (field.getFieldType() == FieldType.OBJECT) {
                if (elementField.getFieldType() != FieldType.OBJECT) {
                    throw new InvalidNodeException(this, CoreBundle.getString("ElementFieldMapping.MESSAGE_VALIDATE_TYPE_OF_MAPPED_FIELDS", field.getName(), FieldType.OBJECT, FieldType.OBJECT));
                }
            } else {
                if (elementField.getFieldType() == FieldType.OBJECT) {
                    if (field.getFieldType() != FieldType.OBJECT) {
                        throw new InvalidNodeException(this, CoreBundle.getString("ElementFieldMapping.MESSAGE_VALIDATE_TYPE_OF_MAPPED_FIELDS_MISMATCH", field.getName(), field.getFieldType(), FieldType.OBJECT));
                    }
                }
            }
        }
        setValid(true);
    }
}
