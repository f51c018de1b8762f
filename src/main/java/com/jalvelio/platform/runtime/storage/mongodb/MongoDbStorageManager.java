/*
 * Stores and queries model elements in a MongoDB database, with one collection per element and one
 * document per element instance. Writes go through insert, update, save-by-key and delete methods
 * that stamp an entity's modification date. Reads build a FieldBranch tree from the requested
 * fields. The tree resolves filter values on linked fields into lists of root ids, and
 * fillElementData then walks it to load linked documents and compute lookups. doUpdateStructure
 * brings collections, field names and indexes in line with the model, using the shared
 * MongoDbStorageState as the record of what was last applied. doOpen must run before any other
 * call, because it sets the client, database and state.
 */
package com.jalvelio.platform.runtime.storage.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoNamespace;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Updates;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.ElementUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.element.DynamicFieldManager;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedException;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedSummaryException;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.runtime.task.element.calculation.LookupProcessor;
import com.jalvelio.platform.runtime.task.element.calculation.LookupResult;
import com.jalvelio.platform.runtime.task.element.calculation.LookupTarget;
import com.jalvelio.platform.runtime.task.element.calculation.LookupTargetFactory;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * Each element's collection is named by the element's persistence name, and each persisted field
 * by its own persistence name. Every document is keyed by an ObjectId in _id, and that ObjectId is
 * the key value the rest of the runtime passes back in.
 */
public class MongoDbStorageManager extends StorageManager<JdbcStorage> implements Manager<JdbcStorage> {

    private static final String UNIQUE_INDEX_NAME = "unique_index";

    /**
     * Created lazily by doOpen and released by doClose; null means the manager is closed.
     */
    private MongoClient mongoClient;
    private MongoDatabase database;

    /**
     * Holds the collection and field names, types, sizes and key flags as last applied.
     * doUpdateStructure compares the model against this record and edits it in place.
     */
    private MongoDbStorageState state;

    /**
     * One node of the tree of fields to load. The root field is a field of the parent branch's
     * element, and child branches hold fields of the element that root field links to.
     * filteredValues stays null when the branch is unfiltered; otherwise it lists the values the
     * root field must equal, one at a time.
     */
    static class FieldBranch {

        ElementField rootField;
        List<FieldBranch> childBranches;
        List<Object> filteredValues;
        /**
         * Position in filteredValues while loadBranchFilteredValues enumerates value combinations;
         * it stays -1 until initFiltering is called.
         */
        int filteredValueIndex = -1;

        /**
         * Leaf constructor. It is filtered only when fieldsToFilterValues holds a non-null value
         * for this exact field, and then it is filtered by that single value.
         */
        FieldBranch(ElementField leafField, LinkedHashMap<ElementField, Object> fieldsToFilterValues) {
            this.rootField = leafField;
            if (fieldsToFilterValues != null) {
                Object value = fieldsToFilterValues.get(rootField);
                if (value != null) {
                    filteredValues = Collections.singletonList(value);
                }
            }
        }

        /**
         * Builds a tree from a flat field list by climbing each field's parent chain. For a field
         * x whose parent is link A, and A has no parent, it creates branch(x), creates branch(A)
         * with x as its child, records A by id, and adds A to the top level. A later field y under
         * A finds A in the map, attaches there, and stops climbing.
         */
        FieldBranch(ListMap<ElementField> fields, LinkedHashMap<ElementField, Object> fieldsToFilterValues) {
            childBranches = new ArrayList<>();
            Map<String, FieldBranch> fieldBranchesMap = new HashMap<>();
            fields.forEach(field -> {
                ElementField childField = field;
                ElementField parentField = childField.getParentField();
                if (parentField == null) {
                    childBranches.add(new FieldBranch(childField, fieldsToFilterValues));
                } else {
                    FieldBranch childBranch = new FieldBranch(childField, fieldsToFilterValues);
                    while (parentField != null) {
                        // Parent branches are shared by id, so all fields under the same link
                        // field end up as children of one branch.
                        FieldBranch parentBranch = fieldBranchesMap.get(parentField.getId());
                        boolean isNewParentBranch = false;
                        if (parentBranch == null) {
                            isNewParentBranch = true;
                            parentBranch = new FieldBranch(parentField, fieldsToFilterValues);
                            fieldBranchesMap.put(parentField.getId(), parentBranch);
                        }
                        if (parentBranch.childBranches == null) {
                            parentBranch.childBranches = new ArrayList<>();
                        }
                        parentBranch.childBranches.add(childBranch);
                        // When the parent branch already existed, its own ancestors are already
                        // linked into the tree, so climbing further would attach it twice.
                        if (!isNewParentBranch) {
                            break;
                        }
                        childBranch = parentBranch;
                        childField = parentField;
                        parentField = parentField.getParentField();
                        // A newly created branch for a top-level link field is only reachable
                        // through this add, so without it the whole chain would be lost.
                        if (parentField == null && isNewParentBranch) {
                            childBranches.add(parentBranch);
                        }
                    }
                }
            });
        }

        public ElementField getRootField() {
            return rootField;
        }

        public boolean isFiltered() {
            return filteredValues != null;
        }

        /**
         * Expects filteredValues to be non-null. Returns false for an empty value list, which
         * means no combination can match.
         */
        public boolean initFiltering() {
            if (!filteredValues.isEmpty()) {
                filteredValueIndex = 0;
                return true;
            }
            return false;
        }

        /**
         * Advances to the next value and returns false once it passes the end. The index stays out
         * of range until initFiltering resets it.
         */
        public boolean nextFilterValue() {
            filteredValueIndex++;
            return (filteredValueIndex < filteredValues.size());
        }

        public Object getCurrentFilteredValue() {
            return filteredValues.get(filteredValueIndex);
        }

        /**
         * Only valid on branches whose root field is a LinkField; the cast fails for any other
         * field. FieldTree overrides this for the root.
         */
        public Element getElement() {
            return ((LinkField) rootField).getLinkedElement();
        }
    }

    /**
     * Root of the field tree. It has no root field of its own, its child branches are the
     * element's top-level requested fields, and it reports the loaded element directly.
     */
    static class FieldTree extends FieldBranch {

        private Element element;

        public FieldTree(Element element, ListMap<ElementField> fields, LinkedHashMap<ElementField, Object> fieldsToFilterValues) {
            super(fields, fieldsToFilterValues);
            this.element = element;
        }

        @Override
        public Element getElement() {
            return element;
        }
    }

    private MongoDbStorageState getState() {
        return state;
    }

    /**
     * Finds the first document in which every persisted key field equals the data's current value.
     * doSaveElement uses it to decide between insert and update.
     */
    private Document findDocument(MongoCollection<Document> collection,
                                  ElementData elementData) {
        List<Bson> filters = new ArrayList<>();
        elementData.getAvailableKeyFields(Element.FieldScope.PERSISTED).forEach(field -> {
            Object value = elementData.getFieldValue(field);
            filters.add(new Document(field.getPersistenceName(), value));
        });
        return collection.find(Filters.and(filters)).first();
    }

    private MongoCollection<Document> getCollection(Element element) {
        return database.getCollection(element.getPersistenceName());
    }

    /**
     * Does nothing while a client is already open. The no-argument MongoClient connects to the
     * default local host and port. The database is named after the model's persistence name, and
     * the state is this storage's node state from the model state.
     */
    @Override
    protected void doOpen() {
        if (this.mongoClient == null) {
            this.mongoClient = new MongoClient();
            String databaseName = getContext().getModel().getPersistenceName();
            this.database = mongoClient.getDatabase(databaseName);
            this.state = (MongoDbStorageState) getContext().getModelState().getNodeState(getStorage());
        }
    }

    @Override
    protected void doClose() {
        // Clearing the client lets a later doOpen reconnect and fetch the database and state
        // again.
        if (this.mongoClient != null) {
            this.mongoClient.close();
            this.mongoClient = null;
        }
    }

    @Override
    protected Date doGetCurrentDateTime() {
        return new Date();
    }

    @Override
    protected Object doInsertElement(ElementData elementData) {
        ObjectId id = new ObjectId();
        Document doc = new Document("_id", id);
        if (elementData.getElement() instanceof Entity) {
            Entity entity = (Entity) elementData.getElement();
            doc.append(entity.getModificationDateField().getPersistenceName(), new Date());
        }
        elementData.getAvailableFields(Element.FieldScope.PERSISTED).forEach(field -> {
            Object value = elementData.getFieldValue(field);
            doc.append(field.getPersistenceName(), value);
        });
        MongoCollection<Document> collection = getCollection(elementData.getElement());
        collection.insertOne(doc);
        return id;
    }

    @Override
    protected void doUpdateElement(ElementData elementData, List<? extends ElementField> fieldsToSave) {
        if (elementData.getKeyValue() == null) {
            throw new RuntimeException("Cannot update an element with a null key value.");
        }
        List<Bson> updates = new ArrayList<>();
        if (elementData.getElement() instanceof Entity) {
            Entity entity = (Entity) elementData.getElement();
            updates.add(Updates.set(entity.getModificationDateField().getPersistenceName(), new Date()));
        }
        fieldsToSave.forEach(field -> {
            Object value = elementData.getFieldValue(field);
            updates.add(Updates.set(field.getPersistenceName(), value));
        });
        MongoCollection<Document> collection = getCollection(elementData.getElement());
        collection.updateOne(Filters.eq("_id", elementData.getKeyValue()),
                Updates.combine(updates));
    }

    /**
     * Used when save finds an existing document by its key fields. Key fields are skipped because
     * they already equal the stored ones. When there are no non-key fields, nothing is written,
     * and the modification date is not touched either.
     */
    private void updateElementData(ElementData elementData, ObjectId id) {
        try {
            List<Bson> updates = new ArrayList<>();
            List<? extends ElementField> persistedFields = elementData.getAvailableFields(Element.FieldScope.PERSISTED);
            List<? extends ElementField> persistedNonKeyFields = ElementFieldUtil.getNonKeyFields(persistedFields);
            if (persistedNonKeyFields.size() > 0) {
                if (elementData.getElement() instanceof Entity) {
                    Entity entity = (Entity) elementData.getElement();
                    updates.add(Updates.set(entity.getModificationDateField().getPersistenceName(), new Date()));
                }
                persistedNonKeyFields.forEach(field -> {
                    Object value = elementData.getFieldValue(field);
                    updates.add(Updates.set(field.getPersistenceName(), value));
                });
                MongoCollection<Document> collection = getCollection(elementData.getElement());
                collection.updateOne(Filters.eq("_id", id), Updates.combine(updates));
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na operação de update do elemento '" + elementData.getElement().getName() + "'.", ex);
        }
    }

    @Override
    protected Object doSaveElement(ElementData elementData, boolean insertOnly) {
        MongoCollection<Document> collection = getCollection(elementData.getElement());
        Document doc = findDocument(collection, elementData);
        if (doc == null) {
            return doInsertElement(elementData);
        } else {
            ObjectId id = doc.getObjectId("_id");
            if (!insertOnly) {
                updateElementData(elementData, id);
            }
            return id;
        }
    }

    @Override
    protected ElementData doLoadElement(Element element, List<? extends ElementField> fieldsToLoad, Object keyValue) {
        ListMap<ElementField> fieldsToSelect = new ArrayListMap<>();
        ListMap<DynamicField> dynamicFields = new ArrayListMap<>();
        for (ElementField field : fieldsToLoad) {
            // Dynamic field?
            addFieldsToSelect(fieldsToSelect, dynamicFields, field);
        }
        FieldTree fieldTree = new FieldTree(element, new ArrayListMap<>(fieldsToSelect), null);
        ElementData elementData = new MemoryElementData(element);
        elementData.setKeyValue(keyValue);
        if (fillElementData(element, elementData, fieldTree, (ObjectId) keyValue)) {
            // Dynamic fields
            for (DynamicField dynamicField : dynamicFields) {
                DynamicFieldManager dynamicFieldManager = (DynamicFieldManager) ManagerFactory.newInstance(dynamicField);
                Object value = dynamicFieldManager.evaluate(elementData);
                elementData.setFieldValue(dynamicField, value);
            }
            return elementData;
        } else {
            return null;
        }
    }

    /**
     * Expands dynamic fields depth-first. If D1 requires D2 and x, and D2 requires y, the result
     * is fields [y, x] and dynamic fields [D2, D1]: each dynamic field is appended only after
     * everything it needs. A null field fails the instanceof test and is rejected in the else
     * branch.
     */
    private void addFieldsToSelect(ListMap<ElementField> outFieldsToSelect,
                                   ListMap<DynamicField> outDynamicFields,
                                   ElementField field) throws IllegalArgumentException {
        if (field instanceof DynamicField) {
            DynamicField dynamicField = (DynamicField) field;
            for (String requiredFieldId : dynamicField.getRequiredFieldsIds()) {
                ElementField requiredField = dynamicField.getElement().getFieldById(requiredFieldId);
                if (requiredField == null) {
                    throw new RuntimeException("Could not find required field with id '" + requiredFieldId + "' to evaluate the dynamic field '" + dynamicField.getName() + "'.");
                }
                addFieldsToSelect(outFieldsToSelect, outDynamicFields, requiredField);
            }
            outDynamicFields.add(dynamicField);
        } else {
            if (field == null) {
                throw new IllegalArgumentException("A field to select cannot be null.");
            }
            outFieldsToSelect.add(field);
        }
    }

    @Override
    protected ElementDataSet doLoadElements(Element element,
                                            List<? extends ElementField> fieldsToLoad,
                                            LinkedHashMap<ElementField, Object> fieldsToFilterValues,
                                            Subset view,
                                            Collection<Object> keyValuesToLoad,
                                            ListMap<Filter> filters,
                                            Date fromModificationDate) {
        ListMap<ElementField> fieldsToSelect = new ArrayListMap<>();
        ListMap<DynamicField> dynamicFields = new ArrayListMap<>();
        for (ElementField field : fieldsToLoad) {
            addFieldsToSelect(fieldsToSelect, dynamicFields, field);
        }
        if (filters != null) {
            for (Filter filter : filters) {
                for (ElementField field : (ListMap<ElementField>) (ListMap) filter.getRequiredFields()) {
                    addFieldsToSelect(fieldsToSelect, dynamicFields, field);
                }
            }
        }
        if (fieldsToFilterValues != null) {
            for (ElementField field : fieldsToFilterValues.keySet()) {
                addFieldsToSelect(fieldsToSelect, dynamicFields, field);
            }
        }
        FieldTree fieldTree = new FieldTree(element, fieldsToSelect, fieldsToFilterValues);
        // Explicit key values become the root's filter list. Because of the short-circuit below,
        // loadBranchFilteredValues is then not run, so field-value filters on child branches are
        // not turned into id lists on this path.
        if (keyValuesToLoad != null) {
            fieldTree.filteredValues = new ArrayList<>(keyValuesToLoad);
        }
        ElementDataSet dataSet = null;
        // When loadBranchFilteredValues returns true, filteredValues has been set to a list,
        // possibly empty. An empty list gives an empty data set rather than a full scan.
        if ((fieldTree.filteredValues != null) || loadBranchFilteredValues(fieldTree)) {
            dataSet = new MongoDbStorageElementDataSet(
                    fieldTree,
                    dynamicFields,
                    filters,
                    fieldTree.filteredValues.iterator(),
                    this);
        } else {
            MongoCollection<Document> collection = getCollection(element);
            FindIterable<Document> findIterable = collection.find();
            // The modification-date lower bound applies only on this cursor path, and only for
            // entities.
            if ((fromModificationDate != null) && (element instanceof Entity)) {
                Entity entity = (Entity) element;
                findIterable = findIterable.filter(Filters.gte(entity.getModificationDateField().getPersistenceName(),
                        fromModificationDate));
            }
            MongoCursor<Document> cursor = findIterable.iterator();
            dataSet = new MongoDbStorageElementDataSet(
                    fieldTree,
                    dynamicFields,
                    filters,
                    cursor,
                    this);
        }
        return dataSet;
    }

    /**
     * Resolves filters bottom-up. Child branches are resolved first, so a filtered link branch
     * ends up holding the ids of linked documents. Then every combination of the filtered
     * children's current values is queried with equality on each child's root field, and the
     * matching _ids are appended to this branch's filteredValues. Returns true when at least one
     * child is filtered.
     */
    private boolean loadBranchFilteredValues(FieldBranch fieldBranch) {
        if ((fieldBranch.childBranches == null) || fieldBranch.childBranches.isEmpty()) {
            return false;
        }
        for (FieldBranch childBranch : fieldBranch.childBranches) {
            loadBranchFilteredValues(childBranch);
        }
        List<FieldBranch> filteredBranches = null;
        for (FieldBranch childBranch : fieldBranch.childBranches) {
            if (childBranch.isFiltered()) {
                if (filteredBranches == null) {
                    filteredBranches = new ArrayList<>();
                }
                filteredBranches.add(childBranch);
            }
        }
        if ((filteredBranches == null) || filteredBranches.isEmpty()) {
            return false;
        }
        if (fieldBranch.filteredValues == null) {
            fieldBranch.filteredValues = new ArrayList<>();
        }
        // A filtered child with an empty value list means no combination exists. The branch keeps
        // an empty id list and still returns true, so callers load nothing.
        boolean noResults = false;
        for (FieldBranch filteredBranch : filteredBranches) {
            if (!filteredBranch.initFiltering()) {
                noResults = true;
                break;
            }
        }
        if (!noResults) {
            boolean finished = false;
            while (!finished) {
                Element element = fieldBranch.getElement();
                MongoCollection<Document> collection = getCollection(element);
                List<Bson> filterParts = new ArrayList<>();
                for (FieldBranch filteredBranch : filteredBranches) {
                    Object filteredValue = filteredBranch.getCurrentFilteredValue();
                    filterParts.add(Filters.eq(filteredBranch.rootField.getPersistenceName(), filteredValue));
                }
                Bson filter = Filters.and(filterParts);
                Bson projection = Projections.include("_id");
                FindIterable<Document> findIterable = collection.find(filter).projection(projection);
                try (MongoCursor<Document> cursor = findIterable.iterator()) {
                    while (cursor.hasNext()) {
                        Document doc = cursor.next();
                        ObjectId id = doc.getObjectId("_id");
                        fieldBranch.filteredValues.add(id);
                    }
                }
                // Odometer step: the last filtered branch varies fastest. With values [a, b] and
                // [c], the queries run for (a, c) and then (b, c). After that the first branch
                // passes its end, the index drops below zero, and the loop stops.
                int filteredBranchIndex = filteredBranches.size() - 1;
                FieldBranch filteredBranch = filteredBranches.get(filteredBranchIndex);
                while (!filteredBranch.nextFilterValue()) {
                    // A branch that wrapped is reset to its first value before the branch to its
                    // left advances, as in carrying a digit.
                    filteredBranch.initFiltering();
                    filteredBranchIndex--;
                    if (filteredBranchIndex < 0) {
                        finished = true;
                        break;
                    }
                    filteredBranch = filteredBranches.get(filteredBranchIndex);
                }
            }
        }
        return true;
    }

    /**
     * Copies each child branch's root field value from the document into data. fieldBranch must
     * have child branches. Lookup fields are not stored, so they are first cleared and then
     * computed from this document's _id. Each link field that has requested sub-fields is then
     * followed with its stored ObjectId, recursing into the linked element's collection.
     */
    void fillElementDataFromDoc(ElementData data, FieldBranch fieldBranch, Document doc) {
        List<ElementField> fields = fieldBranch.childBranches.stream()
                .map(FieldBranch::getRootField)
                .collect(Collectors.toList());
        List<Lookup> lookups = null;
        for (ElementField field : fields) {
            if (field instanceof Lookup) {
                if (lookups == null) {
                    lookups = new ArrayList<>();
                }
                Lookup lookup = (Lookup) field;
                lookups.add(lookup);
                data.setFieldValue(lookup, null);
            } else {
                Object value = doc.get(field.getPersistenceName());
                data.setFieldValue(field, value);
            }
        }
        if (lookups != null) {
            ObjectId id = doc.getObjectId("_id");
            computeLookupsValues(fieldBranch.getElement(), id, lookups, data);
        }
        if (fieldBranch.childBranches != null) {
            fieldBranch.childBranches.forEach(childBranch -> {
                if (childBranch.childBranches != null) {
                    // The link field's own value was set in the loop above, because it is one of
                    // the child branch root fields.
                    ObjectId id = (ObjectId) data.getFieldValue(childBranch.rootField);
                    Element element = ((LinkField) childBranch.rootField).getLinkedElement();
                    fillElementData(element, data, childBranch, id);
                }
            });
        }
    }

    /**
     * Lookups are computed only for entities; any other element fails the cast and is reported as
     * a lookup error. For each lookup source, it loads the target entity rows whose link field
     * equals elementId and feeds them to the processor. The processor's result values are then
     * copied into outputData, matching fields by id. The whole pass repeats for each segment the
     * processor reports.
     */
    private void computeLookupsValues(Element element, ObjectId elementId, List<Lookup> lookups, ElementData outputData) {
        try {
            Entity entity = (Entity) element;
            Map<String, LookupTarget> lookupTargets = LookupTargetFactory.buildLookupTargetsFromEntityLookups(entity, lookups);
            if (lookupTargets.size() > 0) {
                String msg = null;
                LookupProcessor lookupProcessor = new LookupProcessor();
                // The same reference time is used for every segment, so all time-based lookups
                // agree.
                long referenceDateTime = Calendar.getInstance().getTime().getTime();
                lookupProcessor.init(entity, lookups, referenceDateTime);
                do {
                    for (LookupTarget lookupTarget : lookupTargets.values()) {
                        for (LookupSource lookupSource : lookupTarget.getLookupSources()) {
                            Entity targetEntity = lookupTarget.getTargetEntity();
                            ListMap<ElementField> targetFields = lookupSource.getLookup().getRequiredFieldsForSource(lookupSource);
                            LinkedHashMap<ElementField, Object> fieldsToFilterValues = new LinkedHashMap<>();
                            fieldsToFilterValues.put(lookupSource.getLinkField(), elementId);
                            // This goes back through the base class into doLoadElements with a
                            // field-value filter, so the link field is resolved to matching target
                            // rows by loadBranchFilteredValues.
                            ElementDataSet entityDataSet = loadElements(
                                    targetEntity,
                                    targetFields,
                                    fieldsToFilterValues,
                                    (Filter) null);
                            try {
                                while (entityDataSet.next()) {
                                    try {
                                        lookupProcessor.processData(entityDataSet);
                                    } catch (Exception ex) {
                                        throw new RuntimeException("Erro no processamento dos dados.", ex);
                                    }
                                }
                            } finally {
                                entityDataSet.close();
                            }
                        }
                    }
                    List<ElementField> elementFields = null;
                    LookupResult lookupResult = lookupProcessor.getLookupResult(entity);
                    if (lookupResult != null) {
                        while (lookupResult.next()) {
                            MemoryData data = lookupResult.getData();
                            // The field-id list is built from the first result row and reused for
                            // later rows.
                            if (elementFields == null) {
                                elementFields = new ArrayList<>();
                                for (String fieldId : data.getAvailableFieldIds()) {
                                    elementFields.add(outputData.getElement().getFieldById(fieldId));
                                }
                            }
                            for (ElementField elementField : elementFields) {
                                outputData.setFieldValue(elementField, lookupResult.getData().getFieldValue(elementField));
                            }
                        }
                    }
                } while (lookupProcessor.nextSegment());
            }
        } catch (Exception ex) {
            throw new RuntimeException("Error computing lookups.", ex);
        }
    }

    /**
     * Fetches the document with the given _id from element's collection, projecting only the child
     * branches' fields. MongoDB returns _id along with an inclusion projection, and
     * fillElementDataFromDoc needs it for lookups. Returns false when no such document exists.
     */
    boolean fillElementData(Element element, ElementData data, FieldBranch fieldBranch, ObjectId id) {
        MongoCollection<Document> collection = getCollection(element);
        Bson filter = Filters.eq("_id", id);
        List<String> fieldNames = new ArrayList<>();
        for (FieldBranch childBranch : fieldBranch.childBranches) {
            String fieldName = childBranch.rootField.getPersistenceName();
            fieldNames.add(fieldName);
        }
        Bson projection = Projections.include(fieldNames);
        FindIterable<Document> findIterable = collection.find(filter).projection(projection);
        Document doc = findIterable.first();
        if (doc != null) {
            fillElementDataFromDoc(data, fieldBranch, doc);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void doAddToSubset(Subset view, Object keyVaue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doBackup(File backupDirectory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doClearSubset(Subset view) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doCreateStorage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doDeleteAllElements(Element element) {
        MongoCollection<Document> collection = getCollection(element);
        collection.drop();
        createAllElementIndexes(element);
    }

    @Override
    protected int doUpdateElements(Element element, LinkedHashMap<ElementField, Object> fieldsToUpdateValues, Date maxModificationDate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doUpdateStorageName() {
    }

    /**
     * Adds an index on the modification date for entities, the unique key index, and an ascending
     * index on each root link field, so that link-equality queries like those in
     * loadBranchFilteredValues can use an index.
     */
    private void createAllElementIndexes(Element element) {
        MongoCollection<Document> collection = getCollection(element);
        if (element instanceof Entity) {
            Entity entity = (Entity) element;
            collection.createIndex(Indexes.ascending(entity.getModificationDateField().getPersistenceName()));
        }
        createCollectionUniqueIndex(element);
        element.getFields(Element.FieldScope.ROOT_LINK).forEach(field -> {
            collection.createIndex(Indexes.ascending(field.getPersistenceName()));
        });
    }

    /**
     * One compound ascending unique index over the key fields, in persisted field order. It
     * rejects a second document with the same key combination, which doSaveElement relies on to
     * treat key fields as the natural identity.
     */
    private void createCollectionUniqueIndex(Element element) {
        MongoCollection<Document> collection = getCollection(element);
        List<ElementField> persistedFields = element.getFields(Element.FieldScope.PERSISTED);
        List<ElementField> keyFields = ElementFieldUtil.getKeyFields(persistedFields);
        List<String> keyFieldNames = keyFields.stream().map(PersistableNode::getPersistenceName).collect(Collectors.toList());
        IndexOptions indexOptions = new IndexOptions().unique(true);
        collection.createIndex(Indexes.ascending(keyFieldNames), indexOptions);
    }

    /**
     * Drops every index whose listing has unique set to true, not only the one built from the key
     * fields.
     */
    private void dropUniqueIndex(MongoCollection<Document> mongoCollection) {
        for (Document index : mongoCollection.listIndexes().into(new ArrayList<>())) {
            if (Boolean.TRUE.equals(index.get("unique"))) {
                mongoCollection.dropIndex(index.getString("name"));
            }
        }
    }

    /**
     * The comparison ignores case, so a collection whose name differs only in letter case also
     * counts as taken.
     */
    private boolean collectionExists(String collectionName) {
        MongoIterable<String> collectionNames = database.listCollectionNames();
        for (String name : collectionNames) {
            if (name.equalsIgnoreCase(collectionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doUpdateStructure() throws FieldTypeChangedSummaryException {
        try {
            for (int i = getState().getCollections().size() - 1; i >= 0; i--) {
                MongoDbCollection collection = getState().getCollections().get(i);
                if (collection.getElement() == null) {
                    MongoCollection<Document> mongoCollection = database.getCollection(collection.getName());
                    mongoCollection.drop();
                    getState().getCollections().remove(i);
                }
            }
            for (Element element : getContext().getModel().getNodeRegistry().getNodes(Element.class)) {
                MongoDbCollection collection = getState().getCollections().getById(element.getId());
                if (collection == null) {
                    collection = getState().buildElementCollection(element);
                    if (collectionExists(collection.getName())) {
                        // Creating a collection that already exists would mix documents of
                        // unrelated elements, so the name must be free.
                        throw new RuntimeException("Erro na criação da tabela '" + collection.getName() + "', já existe uma tabela com este nome.");
                    }
                    database.createCollection(collection.getName());
                    getState().getCollections().add(collection);
                }
                updateElementCollection(collection);
            }
        } catch (FieldTypeChangedException ex) {
            if (ex instanceof FieldTypeChangedException) {
                List<String> changedFields = new ArrayList<>();
                for (Element element : getContext().getModel().getNodeRegistry().getNodes(Element.class)) {
                    MongoDbCollection collection = getState().getCollections().getById(element.getId());
                    if (collection != null) {
                        ListMap<? extends ElementField> persistedFields = collection.getElement().getFields(Element.FieldScope.PERSISTED);
                        for (ElementField field : persistedFields) {
                            MongoDbField mongoDbField = collection.getFields().getById(field.getId());
                            if (mongoDbField != null) {
                                boolean columnNameChanged = !mongoDbField.getName().equals(getState().getCollectionFieldName(field));
                                boolean columnTypeChanged = mongoDbField.getType() != field.getFieldType();
                                boolean columnSizeChanged = mongoDbField.getSize() != field.getFieldSize();
                                if ((columnNameChanged || columnTypeChanged || columnSizeChanged)
                                        && (columnTypeChanged || columnSizeChanged)) {
                                    String elementAndField = NodeUtil.concatenateIds(collection.getElementId(), mongoDbField.getFieldId());
                                    changedFields.add(elementAndField);
                                }
                            }
                        }
                    }
                }
                throw new FieldTypeChangedSummaryException("Erro ao alterar tipo de campo.", ex.getOriginField(), changedFields, ex);
            }
        }
    }

    /**
     * Applies, in order: a collection rename, removal of fields dropped from the model, addition
     * and update of remaining fields, unique index rebuild, automatic indexes, and reordering of
     * the recorded fields. Step order matters: the unique index is dropped before key fields are
     * renamed or unset, and rebuilt only after the field list is final.
     */
    private void updateElementCollection(MongoDbCollection collection) throws FieldTypeChangedException {

        MongoCollection<Document> mongoCollection = database.getCollection(collection.getName());

        // Update collection name
        if (!collection.getName().equals(getState().getElementCollectionName(collection.getElement()))) {
            String newCollectionName = getState().getElementCollectionName(collection.getElement());
            mongoCollection.renameCollection(new MongoNamespace(database.getName(), newCollectionName));
            mongoCollection = database.getCollection(newCollectionName);
            collection.setName(newCollectionName);
        }

        // Remove fields and columns
        boolean recreateUniqueIndex = false;
        ListMap<? extends ElementField> persistedFields = collection.getElement().getFields(Element.FieldScope.PERSISTED);
        // Walking backwards allows removing fields from the recorded list while iterating.
        for (int i = collection.getFields().size() - 1; i >= 0; i--) {
            MongoDbField mongoDbField = collection.getFields().get(i);
            if ((mongoDbField.getField() == null) || !persistedFields.containsId(mongoDbField.getField().getId())) {
                if (mongoDbField.isKey()) {
                    dropUniqueIndex(mongoCollection);
                    recreateUniqueIndex = true;
                }
                // Object-typed fields carry their own single-field index, which is dropped before
                // the field is unset from every document.
                if (mongoDbField.getType() == FieldType.OBJECT) {
                    mongoCollection.dropIndex(Indexes.ascending(mongoDbField.getName()));
                }
                mongoCollection.updateMany(new BsonDocument(), Updates.unset(mongoDbField.getName()));
                collection.getFields().remove(mongoDbField);
            }
        }

        // Add and update fields and columns
        for (ElementField field : persistedFields) {
            MongoDbField mongoDbField = collection.getFields().getById(field.getId());
            // A new field only needs a record in the state, because documents gain the field on
            // their next write. A new key field forces the unique index to be rebuilt.
            if (mongoDbField == null) {
                mongoDbField = collection.buildMongoDbFieldForField(field);
                collection.getFields().add(mongoDbField);
                if (field.isKey()) {
                    recreateUniqueIndex = true;
                }
            } else {
                boolean columnNameChanged = !mongoDbField.getName().equals(getState().getCollectionFieldName(field));
                boolean columnTypeChanged = mongoDbField.getType() != field.getFieldType();
                boolean columnSizeChanged = mongoDbField.getSize() != field.getFieldSize();
                boolean columnKeyChanged = mongoDbField.isKey() != field.isKey();
                if (columnKeyChanged) {
                    recreateUniqueIndex = true;
                }
                if (columnNameChanged || columnTypeChanged || columnSizeChanged || columnKeyChanged) {
                    if (mongoDbField.getType() == FieldType.OBJECT) {
                        mongoCollection.dropIndex(Indexes.ascending(mongoDbField.getName()));
                    }
                    // Renames the field in every document with $rename, so existing values survive
                    // under the new name.
                    if (columnNameChanged) {
                        String newFieldName = getState().getCollectionFieldName(field);
                        mongoCollection.updateMany(new BsonDocument(), Updates.rename(mongoDbField.getName(), newFieldName));
                        mongoDbField.setName(newFieldName);
                    }
                    if (columnKeyChanged) {
                        if (mongoDbField.isKey()) {
                            dropUniqueIndex(mongoCollection);
                            recreateUniqueIndex = true;
                        }
                        mongoDbField.setKey(field.isKey());
                    }
                    // Only the recorded type and size change here. Stored values are left as they
                    // are.
                    if (columnTypeChanged || columnSizeChanged) {
                        if (mongoDbField.isKey()) {
                            dropUniqueIndex(mongoCollection);
                            recreateUniqueIndex = true;
                        }
                        mongoDbField.setType(field.getFieldType());
                        mongoDbField.setSize(field.getFieldSize());
                    }
                }
            }
        }
        // The model's key fields, in persisted order, mapped to their recorded entries. This is
        // the layout the unique index should have.
        List<MongoDbField> indexColumns = new ArrayList<>();
        for (ElementField field : persistedFields) {
            if (field.isKey()) {
                indexColumns.add(collection.getFields().getById(field.getId()));
            }
        }

        // Check if the table unique index has changed
        if (!recreateUniqueIndex) {
            int i = 0;
            boolean indexChanged = false;
            for (MongoDbField mongoDbField : collection.getFields()) {
                if (!mongoDbField.isKey()) {
                    continue;
                }
                if ((i >= indexColumns.size())
                        || !indexColumns.get(i).equals(mongoDbField)) {
                    indexChanged = true;
                    break;
                }
                i++;
            }
            if (indexChanged) {
                recreateUniqueIndex = true;
            }
        }

        // Recreate unique index
        if (recreateUniqueIndex) {
            dropUniqueIndex(mongoCollection);
        }

        // Runs every time. When the index was not dropped, creating one with the same keys and
        // options leaves the existing index in place.
        createCollectionUniqueIndex(collection.getElement());

        // The recorded key flags are synced only now, because the checks above needed the old
        // flags.
        for (ElementField field : persistedFields) {
            collection.getFields().getById(field.getId()).setKey(field.isKey());
        }

        // Automatic indexes
        if (collection.getModificationDateField() != null) {
            mongoCollection.createIndex(Indexes.ascending(collection.getModificationDateField().getName()));
        }
        // Link fields are indexed for reverse lookups. This is skipped when the link is the only
        // key field, since the unique index already covers it.
        for (MongoDbField mongoDbField : collection.getFields()) {
            if ((mongoDbField.getType() == FieldType.OBJECT) && (mongoDbField.getField() instanceof LinkField)) {
                if ((indexColumns.size() != 1) || !indexColumns.get(0).getId().equals(mongoDbField.getId())) {
                    mongoCollection.createIndex(Indexes.ascending(mongoDbField.getName()));
                }
            }
        }
        // Reordering the recorded fields to the model's persisted order keeps the key-order
        // comparison above meaningful on the next structure update.
        List<MongoDbField> orderedMongoDbFields = new ArrayList<>();
        for (ElementField field : persistedFields) {
            orderedMongoDbFields.add(collection.getFields().getById(field.getId()));
        }
        collection.getFields().clear();
        collection.getFields().addAll(orderedMongoDbFields);
    }

    @Override
    protected void doOptimizeElement(Element element) throws StorageException {
    }

    @Override
    protected void doRemoveReferencedKeyValuesFromList(Element element, List<Object> keyValues) {
        try {
            List<LinkField> ancestorLinkFields = new ArrayList<>();
            for (Element ancestorElement : ElementUtil.getAncestorLinkedElements(element)) {
                for (LinkField linkField : ElementUtil.getAncestorLinkFields(ancestorElement, element)) {
                    if (linkField.isHardLink() && linkField.getOwnerElement().getId().equals(ancestorElement.getId())) {
                        ancestorLinkFields.add(linkField);
                    }
                }
            }
            // The backward loop keeps the remaining indexes valid after a removal. The break stops
            // checking other links once one reference is found.
            for (int i = keyValues.size() - 1; i >= 0; i--) {
                ObjectId keyValue = (ObjectId) keyValues.get(i);
                for (LinkField linkField : ancestorLinkFields) {
                    MongoCollection<Document> collection = getCollection(linkField.getOwnerElement());
                    Bson filter = Filters.eq(linkField.getPersistenceName(), keyValue);
                    Bson projection = Projections.include("_id");
                    Document doc = collection.find(filter).projection(projection).first();
                    if (doc != null) {
                        keyValues.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro verificando referencias do elemento '" + element.getName() + "'.", ex);
        }
    }

    @Override
    protected void doRemoveStorage() {
    }

    @Override
    protected void doVerify() {
    }

    @Override
    protected void doDeleteElement(Element element, Object keyValue) {
        MongoCollection<Document> collection = getCollection(element);
        collection.deleteOne(Filters.eq("_id", keyValue));
    }

    @Override
    protected void doEndBatch() {
    }

    @Override
    protected void doInitBatch() {
    }

    @Override
    protected void doShutdownEmbeddedStorage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doStartEmbeddedStorage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isBackupable() {
        return false;
    }
}
