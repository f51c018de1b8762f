/*
 * Maps one ElementField to its field in a MongoDB collection and records the field's stored name,
 * type, size and key flag. Every value lives behind a Property whose doSetValue writes the Java
 * field; the public setters go through those properties, and the name is normalized to plain lower
 * case. The item's id is the mapped field's id, which is how MongoDbCollection finds a mapping for
 * an element field. The mapped ElementField is resolved on each request through the parent
 * collection's element. The item is a leaf in the state tree and takes no children.
 */
package com.jalvelio.platform.runtime.storage.mongodb;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.runtime.modelstate.AbstractStateItem;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Mapeamento entre um campo do modelo {@link ElementField} e um campo em uma collection MongoDB.
 */
@ClassId("MongoDbField")
public final class MongoDbField extends AbstractStateItem implements StateItem {

    public static final String PROP_FIELD_ID = "fieldId";
    public static final String PROP_NAME = "name";
    public static final String PROP_TYPE = "type";
    public static final String PROP_SIZE = "size";
    public static final String PROP_KEY = "key";

    /**
     * Id of the mapped ElementField; it is also this item's identifier.
     */
    private String fieldId;
    private String name;
    /**
     * Type and size recorded for the field (the properties are labelled as its current type and
     * size); they default to UNDEFINED and 0.
     */
    private FieldType type;
    private int size;
    private boolean key;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return MongoDbField.this.fieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                MongoDbField.this.fieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                // Resolves the reference to the ElementField itself, or null when it cannot be
                // found.
                return MongoDbField.this.getField();
            }
        };
        prop.setName("Campo mapeado");
        getProperties().add(prop);

        prop = new Property(PROP_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return MongoDbField.this.name;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Stored normalized, so getName returns the plain lower-case form.
                MongoDbField.this.name = StringUtil.toPlainLowerCase((String) newValue);
            }
        };
        getProperties().add(prop);

        prop = new Property(PROP_TYPE, PropertyType.ENUMERATION, FieldType.UNDEFINED) {

            @Override
            protected Object doGetValue() {
                return MongoDbField.this.type;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value must be a FieldType, or this cast throws ClassCastException.
                MongoDbField.this.type = (FieldType) newValue;
            }
        };
        prop.setName("Tipo atual do campo");
        getProperties().add(prop);

        prop = new Property(PROP_SIZE, PropertyType.NUMBER, 0) {

            @Override
            protected Object doGetValue() {
                return MongoDbField.this.size;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value must be an Integer; setSize(10) autoboxes to one, and a null value
                // would fail when unboxed.
                MongoDbField.this.size = ((Integer)newValue).intValue();
            }
        };
        prop.setName("Tamanho atual do campo");
        getProperties().add(prop);

        prop = new Property(PROP_KEY, PropertyType.FLAG, false) {

            @Override
            protected Object doGetValue() {
                return MongoDbField.this.key;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value must be a Boolean; setKey autoboxes its argument.
                MongoDbField.this.key = ((Boolean)newValue).booleanValue();
            }
        };
        prop.setName("Indicativo de coluna chave");
        getProperties().add(prop);

    }

    @Override
    public String getId() {
        // Because the id equals the mapped field id, MongoDbCollection.getMongoDbFieldsForFields
        // finds this mapping with getById(field.getId()).
        return this.fieldId;
    }

    public MongoDbCollection getCollection() {
        // The parent must be a MongoDbCollection, or the cast throws.
        return (MongoDbCollection) this.getParent();
    }

    public ElementField getField() {
        // Resolved on every call: returns null when the collection has no element, and otherwise
        // whatever getFieldById gives for the stored id.
        Element element = getCollection().getElement();
        if (element != null) {
            return element.getFieldById(fieldId);
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.getProperties().getById(PROP_NAME).setValue(name);
    }

    public FieldType getType() {
        return this.type;
    }

    public void setType(FieldType newVal) {
        this.getProperties().getById(PROP_TYPE).setValue(newVal);
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int newVal) {
        this.getProperties().getById(PROP_SIZE).setValue(newVal);
    }

    public boolean isKey() {
        return this.key;
    }

    public void setKey(boolean newVal) {
        this.getProperties().getById(PROP_KEY).setValue(newVal);
    }

    public void setField(ElementField field) {
        // Keeps only the id; the field object is found again by getField when it is needed.
        this.setFieldId(field.getId());
    }

    @Override
    public StateItem getChild(int index) throws IndexOutOfBoundsException {
        // A leaf has no children, so every index is out of range.
        throw new IndexOutOfBoundsException("Invalid index: " + index + " > 0");
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int indexOfChild(StateItem child) {
        return -1;
    }

    @Override
    public void addChild(StateItem child) {}

    @Override
    public boolean removeChild(StateItem child) {
        return false;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    protected String getFieldId() {
        return fieldId;
    }

    protected void setFieldId(String fieldId) {
        this.getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
    }
}
