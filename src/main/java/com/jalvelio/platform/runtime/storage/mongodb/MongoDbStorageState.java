/*
 * Roots the MongoDB storage state tree: a normalized storage name, a list of MongoDbCollection
 * children, and a link to the MongoDbStorage node. It builds collection mappings from model
 * elements using their persistence names. Each field of a new collection comes from the element's
 * persisted fields. The storage node is cached when set, dropped on modelUpdated, and then
 * resolved again as the registry's global MongoDbStorage node.
 */
package com.jalvelio.platform.runtime.storage.mongodb;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.storage.MongoDbStorage;
import com.jalvelio.platform.runtime.modelstate.NodeState;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;

public class MongoDbStorageState extends NodeState implements StateItem {
    /** Identifier of the property <code>storageName</code>. */
    public static final String PROP_STORAGE_NAME = "storageName";

    private ListMap<MongoDbCollection> collections = new ArrayListMap<>();

    // properties
    private String storageName;

    // node cache
    private MongoDbStorage mongoDbStorage = null;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_STORAGE_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return MongoDbStorageState.this.storageName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Stored normalized to plain lower case.
                MongoDbStorageState.this.storageName = StringUtil.toPlainLowerCase((String) newValue);
            }
        };

        getProperties().add(prop);
    }

    @Override
    public void setNode(Node node) {
        // Other node types are rejected before super.setNode, so a bad call leaves the state
        // unchanged.
        if (!(node instanceof MongoDbStorage)) {
            throw new IllegalArgumentException("The node must be a MongoDbStorage.");
        }
        super.setNode(node);
        this.mongoDbStorage = (MongoDbStorage) node;
    }

    public MongoDbStorage getMongoDbStorage() {
        if (mongoDbStorage == null) {
            // After a reset, the node is looked up as the registry's global MongoDbStorage rather
            // than the node given to setNode.
            this.mongoDbStorage = this.getNodeRegistry().getGlobalNode(MongoDbStorage.class);
        }
        return this.mongoDbStorage;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        getProperties().getById(PROP_STORAGE_NAME).setValue(storageName);
    }

    @Override
    public StateItem getChild(int index) {
        int i = index;
        // An index at or past the size throws here; a negative index is passed on to the list.
        if (i < this.collections.size()) {
            return this.collections.get(i);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getChildCount() {
         return this.collections.size();
    }

    @Override
    public int indexOfChild(StateItem child) {
        if (child instanceof MongoDbCollection) {
            return this.collections.indexOf(child);
        }
        return -1;
    }

    @Override
    public void addChild(StateItem child) {
        // Only collections are accepted; any other child is ignored.
        if (child instanceof MongoDbCollection) {
            super.addChild(child);
            collections.add(((MongoDbCollection)child));
        }
    }

    @Override
    public boolean removeChild(StateItem child) {
        if (child instanceof MongoDbCollection) {
            return collections.remove(child);
        }
        return false;
    }

    public Node getNode() {
        return getMongoDbStorage();
    }
    
    public ListMap<MongoDbCollection>  getCollections(){
        return collections;
    }

    /**
     * @return elementCollectionName
     */
    public String getElementCollectionName(Element element) {
        // Collection and field names are taken directly from the model's persistence names.
        return element.getPersistenceName();
    }

    public String getCollectionFieldName(ElementField field) {
        return field.getPersistenceName();
    }

    /**
     * @param element
     * @return collection
     */
    public MongoDbCollection buildElementCollection(Element element) {
        // The collection gets this state as its parent, so its fields can resolve their names
        // here, but it is not added to collections; the caller must add it.
        MongoDbCollection collection = new MongoDbCollection();
        collection.setParent(this);
        collection.setElement(element);
        collection.setName(getElementCollectionName(element));

        // One mapping per persisted field, added straight to the fields list rather than through
        // addChild.
        for (ElementField field : element.getFields(Element.FieldScope.PERSISTED)) {
            MongoDbField mongoDbField = collection.buildMongoDbFieldForField(field);
            collection.getFields().add(mongoDbField);
        }

        // The date field is found among the mappings just built, by id; if no mapping has that id,
        // the lookup yields null and an empty id is stored.
        if (element.getModificationDateField() != null) {
            collection.setModificationDateField(collection.getFields().getById(element.getModificationDateField().getId()));
        }

        return collection;
    }
    
    @Override
    public void modelUpdated() {
        // Drops the cached node so the next getMongoDbStorage resolves it from the updated
        // registry.
        this.mongoDbStorage = null;
    }

}
