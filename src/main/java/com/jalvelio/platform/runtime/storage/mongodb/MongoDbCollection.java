/*
 * Maps one model element, by its id, to a MongoDB collection in the runtime state tree: a
 * collection name plus an ordered list of MongoDbField children. Each stored value sits behind a
 * Property whose doSetValue writes the field, so the setters go through getProperties() instead of
 * assigning directly. The parent must be a MongoDbStorageState, which supplies the field names
 * used when fields are built. The mapped element comes from the node registry on each call. The
 * modification-date field is resolved from the fields list and cached until its id changes.
 */
package com.jalvelio.platform.runtime.storage.mongodb;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.runtime.modelstate.AbstractStateItem;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collection;

/**
 * Representa uma collection em uma base de dados MongoDB.
 */
@ClassId("MongoDbCollection")
public final class MongoDbCollection extends AbstractStateItem implements StateItem {

    /**
     * Property ids; the setters use them with getProperties().getById to reach the Property that
     * owns each value.
     */
    public static final String PROP_NAME = "name";
    public static final String PROP_MODIFICATION_DATE_COLUMN_ID = "modificationDateColumnId";
    public static final String PROP_ELEMENT_ID = "elementId";

    private String name;
    private String modificationDateColumnId;
    private String elementId;
    /**
     * Cache of the field named by modificationDateColumnId; it is reset to null whenever that id
     * is set and is filled on demand by getModificationDateField.
     */
    private MongoDbField modificationDateField;
    /**
     * Children in insertion order; getChild, indexOfChild, getById and getKeyFields all read this
     * list.
     */
    private ListMap<MongoDbField> fields = new ArrayListMap<>();

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return MongoDbCollection.this.name;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Stored normalized, so a name set through setName comes back from getName in
                // plain lower case.
                MongoDbCollection.this.name = StringUtil.toPlainLowerCase((String) newValue);
            }
        };
        getProperties().add(prop);

        prop = new Property(PROP_MODIFICATION_DATE_COLUMN_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return MongoDbCollection.this.modificationDateColumnId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                MongoDbCollection.this.modificationDateColumnId = (String) newValue;
                // Clearing the cache makes the next getModificationDateField look up the new id
                // instead of returning the field for the old one.
                MongoDbCollection.this.modificationDateField = null;
            }

            // Resolves the reference to the MongoDbField itself, so the property exposes the field
            // object and not just its id string.
            @Override
            public Identifiable getIdentifiableValue() {
                return MongoDbCollection.this.getModificationDateField();
            }
        };
        prop.setName("Elemento mapeado");
        getProperties().add(prop);

        prop = new Property(PROP_ELEMENT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return MongoDbCollection.this.elementId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                MongoDbCollection.this.elementId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return MongoDbCollection.this.getElement();
            }
        };
        prop.setName("Elemento mapeado");
        getProperties().add(prop);
    }

    @Override
    public String getId() {
        // The item's identifier is the mapped element's id, not the collection name.
        return this.elementId;
    }

    @Override
    public StateItem getChild(int index) {
        return fields.get(index);
    }

    @Override
    public int getChildCount() {
        return fields.size();
    }

    @Override
    public int indexOfChild(StateItem child) {
        return fields.indexOf(child);
    }

    @Override
    public void addChild(StateItem child) {
        // Children of any other type are ignored; a MongoDbField is registered both with the
        // superclass and in the local fields list.
        if (child instanceof MongoDbField) {
            super.addChild(child);
            fields.add((MongoDbField)child);
        }
    }

    @Override
    public boolean removeChild(StateItem child) {
        return fields.remove(child);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // Routed through the property so the value is normalized by doSetValue.
        this.getProperties().getById(PROP_NAME).setValue(name);
    }

    public MongoDbField getModificationDateField() {
        // A lookup runs only when an id is set and nothing is cached; if no field has that id, the
        // result stays null and the lookup repeats on the next call.
        if (!modificationDateColumnId.isEmpty() && modificationDateField == null) {
            this.modificationDateField = this.getFields().getById(modificationDateColumnId);
        }
        return modificationDateField;
    }

    public void setModificationDateField(MongoDbField modificationDateField) {
        // Stores only the field's id; null is stored as an empty id, which makes
        // getModificationDateField return null.
        if (modificationDateField != null) {
            this.getProperties().getById(PROP_MODIFICATION_DATE_COLUMN_ID).setValue(modificationDateField.getId());
        }
        else {
            this.getProperties().getById(PROP_MODIFICATION_DATE_COLUMN_ID).setValue("");
        }
    }

    public ListMap<MongoDbField> getFields() {
        return fields;
    }

    /**
     * Returns a new list of the key fields in their original order, so adding to it does not
     * change this collection.
     */
    public ListMap<MongoDbField> getKeyFields() {
        ListMap<MongoDbField> keyFieldsMaps = new ArrayListMap<>();

        for (MongoDbField field : fields) {
            if (field.isKey()) {
                keyFieldsMaps.add(field);
            }
        }
        return keyFieldsMaps;
    }

    /**
     * Builds a field mapping without adding it to this collection; the caller must add it. The
     * name comes from the parent storage state, so this collection's parent must already be set.
     */
    public MongoDbField buildMongoDbFieldForField(ElementField field) {
        MongoDbField mongoDbField = new MongoDbField();
        mongoDbField.setParent(this);
        mongoDbField.setField(field);
        mongoDbField.setKey(field.isKey());
        mongoDbField.setName(getMongoDbStorageState().getCollectionFieldName(field));
        mongoDbField.setSize(field.getFieldSize());
        mongoDbField.setType(field.getFieldType());
        return mongoDbField;
    }

    /**
     * Returns the MongoDbFields for the given element fields in the same order, matched by id; the
     * first element field with no mapping throws, and an empty input gives an empty list.
     */
    public ListMap<MongoDbField> getMongoDbFieldsForFields(Collection<? extends ElementField> fields) {
        ListMap<MongoDbField> mongoDbFields = new ArrayListMap<>();

        for (ElementField field : fields) {
            MongoDbField mongoDbField = this.fields.getById(field.getId());
            if (mongoDbField != null) {
                mongoDbFields.add(mongoDbField);
            }
            else {
                throw new RuntimeException("Missing mongo db field for field '" + field.getName() + "'");
            }
        }
        return mongoDbFields;
    }

    public MongoDbStorageState getMongoDbStorageState() {
        // Throws ClassCastException if the parent is of any other type.
        return (MongoDbStorageState) this.getParent();
    }

    @Override
    public String toString() {
        return this.getName();
    }

    public Element getElement() {
        // Looked up in the node registry on every call; nothing is cached.
        return (Element) getNodeRegistry().getNode(elementId);
    }

    public void setElement(Element element) {
        // A null element is stored as an empty id.
        if (element != null) {
            setElementId(element.getId());
        }
        else {
            setElementId("");
        }

    }

    protected String getElementId() {
        return elementId;
    }

    protected void setElementId(String elementId) {
        this.getProperties().getById(PROP_ELEMENT_ID).setValue(elementId);
    }
}
