/*
 * Finds the rows of a target entity that are related to one source row by walking a tree of
 * relation steps, then loads those rows from storage. createDataSet opens the storage manager,
 * which all step methods share, then runs each top-level step. A forward step reads link values
 * out of already loaded rows; a backward step queries another entity for rows whose link field
 * points at known keys. processForwardLinkStep and processBackwardLinkStep call each other for
 * nested steps. The key values they return are merged, capped by getMaxDataCount and used for one
 * final load of the target rows, and close releases the storage manager.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.FilteredElementSessionConfig;
import com.jalvelio.platform.core.runtime.element.RelationSearch;
import com.jalvelio.platform.core.runtime.element.RelationSearchStep;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract session to search relations.
 */
abstract class AbstractRelationSession<C extends FilteredElementSessionConfig, I extends DataInfo>
        extends AbstractElementSession<C, I>
        {

    /**
     * Class logger.
     */
    private static final Logger logger =
            Logger.getLogger(PresentationEntitySession.class.getName());

    /**
     * The storage managerfor retrieving data.
     */
    private StorageManager storageManager;

    /**
     * Default constructor.
     */
    public AbstractRelationSession() {
    }

    @Override
    public String getName() {
        // The display name comes from the runtime resource bundle.
        return RuntimeBundle.getString("AbstractRelationSession.NAME");
    }

    /**
     * To be implemented by subclasses to created the relation tree to search.
     *
     * @return The RelationSearch to execute.
     */
    abstract RelationSearch createRelationSearch();

    /** {@inheritDoc} */
    @Override
    protected ElementDataSet createDataSet() {
        // A StorageException from opening or loading is rethrown unchecked with the same message;
        // the other failures below are thrown directly as RuntimeException.
        try {
            RelationSearch relationSearch = createRelationSearch();
            Entity sourceEntity = getModel().getEntities()
                    .getById(relationSearch.getSourceEntityId());
            Entity targetEntity = getModel().getEntities()
                    .getById(relationSearch.getTargetEntityId());

            // The manager is opened here, before any step runs, because processBackwardLinkStep
            // reads through this field; close() later releases it.
            storageManager = (StorageManager) ManagerFactory.newInstance(getModel().getStorage());
            storageManager.open(getContext());

            // Key values from all top-level steps are merged into one set, so a target row reached
            // by two steps is loaded once.
            Set<Object> keyValues = new HashSet<>();
            for (RelationSearchStep step : relationSearch.getSteps()) {
                // A forward step starts from the source row itself, which is loaded with the
                // step's link field and every field its nested forward steps or their filters
                // read.
                if (step.isForwardLink()) {
                    ElementField innerField = sourceEntity.getFieldById(step.getLinkFieldId());
                    ListMap<ElementField> fieldsToLoad = new ArrayListMap<>();
                    // collect every field the inner steps need, so the source row can be
                    // loaded once with all of them
                    getNeededFieldsToLoadFromInnersSteps(
                            fieldsToLoad,
                            sourceEntity,
                            null,
                            step);
                    fieldsToLoad.add(innerField);
                    // The row is loaded by the source key of the relation search; a null result
                    // means no such source row exists.
                    ElementData data = storageManager.loadElement(
                            sourceEntity,
                            fieldsToLoad,
                            relationSearch.getSourceEntityKeyValue());
                    if (data == null) {
                        throw new RuntimeException("ElementData not found. Entity = '"
                                + sourceEntity.getName() + "', PK = "
                                + relationSearch.getSourceEntityKeyValue()  + ".");
                    }
                    // The single row is put in an in-memory set so processForwardLinkStep can
                    // iterate, rewind and re-filter it like any other source set.
                    MemoryElementDataSet dataSet = new MemoryElementDataSet(sourceEntity);
                    dataSet.addData(data);
                    data.close();
                    // A null base path makes the step's link field id resolve directly on the
                    // source entity.
                    keyValues.addAll(processForwardLinkStep(step, dataSet, null));
                } else {
                    // A backward step starts from the source key alone and searches for rows whose
                    // link field points at it.
                    keyValues.addAll(processBackwardLinkStep(
                        step, Collections.singleton(relationSearch.getSourceEntityKeyValue())));
                }
            }

            // With no related key there is no storage query; an empty in-memory set of the target
            // entity is returned instead.
            if (keyValues.size() > 0) {
                ListMap<ElementField> fieldsToLoad = new ArrayListMap<>();
                // Every required target field must exist on the target entity, otherwise the
                // session fails naming the missing id.
                for (String fieldId : getRequiredTargetEntityFieldIds()) {
                    ElementField elementField = targetEntity.getFieldById(fieldId);
                    if (elementField == null) {
                        throw new RuntimeException("There is no field whith id '" + fieldId
                                + "' on entity '" + targetEntity.getName() + "'.");
                    }
                    fieldsToLoad.add(elementField);
                }

                ListMap<Filter> filters = null;
                // Filters are optional: null filter ids leave filters null, while each given id
                // must resolve on the target entity.
                if (getConfig().getFilterIds() != null) {
                    filters = new ArrayListMap<>();
                    for (String filterId : getConfig().getFilterIds()) {
                        Filter filter = targetEntity.getFilters().getById(filterId);
                        if (filter == null) {
                            throw new RuntimeException("There is no filter whith id '" + filterId
                                    + "' on entity '" + targetEntity.getName() + "'.");
                        }
                        filters.add(filter);
                    }
                }
                // The merged set is cut down to getMaxDataCount before the final load, since the
                // union of several steps can exceed the cap each step kept on its own.
                purgeKeyValues(keyValues);
                // The storage layer loads the target rows by key, applying the resolved filters.
                return storageManager.loadElements(targetEntity, fieldsToLoad, keyValues, filters);
            } else {
                return new MemoryElementDataSet(targetEntity);
            }
        } catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * To be implemented by subclasses to indicate how many rows to fetch.
     *
     * @return the max number of rows to fetch.
     */
    abstract int getMaxDataCount();

    /**
     * To be implemented by subclasses to indicate how which Fields of target Entity to fetch.
     *
     * @return ids of required fields.
     */
    abstract String[] getRequiredTargetEntityFieldIds();

    /**
     * Ensures key-values list doesn't exceeds max rows to fetch limit.
     *
     * @param keyValues the key-values list to filter.
     */
    private void purgeKeyValues(Set<Object> keyValues) {
        // Entries are removed in iteration order until the size is no more than getMaxDataCount,
        // and a HashSet gives no ordering, so which keys survive is arbitrary. Example: with a cap
        // of 2 and 5 keys, the loop removes three and stops with two; a set already within the cap
        // is left untouched.
        Iterator<Object> it = keyValues.iterator();
        while (it.hasNext() && keyValues.size() > getMaxDataCount()) {
            it.next();
            it.remove();
        }
    }

    /**
     * Process a forward search step (relation keyValuesaccesible from the source entity)
     *
     * @param step the forward step to search
     * @param sourceDataSet the source data set to process
     * @param linkFieldFromSourceEntityId the base path for the foward step search.
     *        May be null if it is a first level step, or a possitive value if coming
     *        from an inner processForwardLinkStep
     */
    private Set<Object> processForwardLinkStep(
            RelationSearchStep step,
            ElementDataSet sourceDataSet,
            String linkFieldFromSourceEntityId) {

        // The source entity comes from the data set, so nested calls on the same set resolve their
        // paths against the same entity.
        Entity sourceEntity = (Entity) sourceDataSet.getElement();
        String linkFieldId;
        // At the first level the link field id is used as is; nested calls join it under the
        // parent link's id so the field is reached through the linked row already loaded.
        if (linkFieldFromSourceEntityId == null) {
            linkFieldId = step.getLinkFieldId();
        } else {
            linkFieldId = NodeUtil.joinIds(linkFieldFromSourceEntityId, step.getLinkFieldId());
        }
        LinkField linkField = (LinkField) sourceEntity.getFieldById(linkFieldId);
        // The step's filter belongs to the linked element, not the source; when the lookup gives
        // null, no filtering happens.
        Filter targetFilter = linkField.getLinkedElement().getFilters()
                .getById(step.getTargetFilterId());
        // A step with children hands its results on to them; only a step without children yields
        // key values directly.
        if (!step.getSteps().isEmpty()) {
            Set<Object> resultKeyValues = new HashSet<>();
            for (RelationSearchStep nextStep : step.getSteps()) {
                // Each inner step reads the source rows from the start.
                sourceDataSet.moveToBeforeFirst();
                if (!nextStep.isForwardLink()) {
                    // collect the linked key values to search the backward step with
                    Set<Object> keyValues = new HashSet<>();
                    // Without a filter every non-null link value counts; with one, only rows whose
                    // linked child data passes it count.
                    if (targetFilter == null) {
                        while (sourceDataSet.next()) {
                            Object keyValue = sourceDataSet.getFieldValue(linkField);
                            if (keyValue != null) {
                                keyValues.add(keyValue);
                            }
                            // Collection stops as soon as getMaxDataCount keys are gathered, so
                            // the backward search is given at most that many.
                            if (keyValues.size() >= getMaxDataCount()) {
                                break;
                            }
                        }
                    } else {
                        // A fresh filter manager is created for this step's filter and evaluated
                        // on each row.
                        FilterManager filterManager = (FilterManager) ManagerFactory.newInstance(targetFilter);
                        while (sourceDataSet.next()) {
                            // The child data for the linked row is built from a copy of the
                            // current row, and the filter is evaluated on that child, not on the
                            // source row.
                            ElementData elementDataCopy = new MemoryElementData(sourceDataSet);
                            ElementData childElementData =
                                    elementDataCopy.getNewChildElementData(linkField);
                            Object keyValue = sourceDataSet.getFieldValue(linkField);
                            if (keyValue != null) {
                                if (filterManager.evaluate(childElementData)) {
                                    keyValues.add(keyValue);
                                }
                            }
                            if (keyValues.size() >= getMaxDataCount()) {
                                break;
                            }
                        }
                    }
                    // The collected link values become the starting keys for the backward step.
                    resultKeyValues.addAll(processBackwardLinkStep(nextStep, keyValues));
                } else {
                    // A forward child continues along the path from the same source rows, its link
                    // id joined under this step's link field.
                    if (targetFilter == null) {
                        resultKeyValues.addAll(processForwardLinkStep(
                                nextStep, sourceDataSet, linkField.getId()));
                    } else {
                        // With a filter, only rows whose linked data passes it are added to a new
                        // in-memory set, and the child walks that set instead.
                        MemoryElementDataSet filteredSourceDataSet =
                                new MemoryElementDataSet(sourceEntity);
                        FilterManager filterManager = (FilterManager) ManagerFactory.newInstance(targetFilter);
                        while (sourceDataSet.next()) {
                            ElementData elementDataCopy = new MemoryElementData(sourceDataSet);
                            ElementData childElementData =
                                    elementDataCopy.getNewChildElementData(linkField);
                            if (filterManager.evaluate(childElementData)) {
                                filteredSourceDataSet.addData(sourceDataSet);
                            }
                        }
                        resultKeyValues.addAll(processForwardLinkStep(
                                nextStep, filteredSourceDataSet, linkField.getId()));
                    }
                }
            }
            // Results from all children are merged and trimmed to the cap, since each child was
            // capped separately.
            purgeKeyValues(resultKeyValues);
            return resultKeyValues;
        } else {
            // For a step without children, the result is the set of non-null link values, filtered
            // if the step has a filter, read from the current cursor position on.
            Set<Object> keyValues = new HashSet<>();
            // The filter manager is created once for the whole loop, and only when the step has a
            // filter.
            FilterManager targetFilterManager = null;
            if (targetFilter != null) {
                targetFilterManager = (FilterManager) ManagerFactory.newInstance(targetFilter);
            }
            while (sourceDataSet.next()) {
                Object keyValue = sourceDataSet.getFieldValue(linkField);
                if (keyValue == null) {
                    continue;
                }
                if (targetFilter != null) {
                    ElementData elementDataCopy = new MemoryElementData(sourceDataSet);
                    ElementData childElementData =
                            elementDataCopy.getNewChildElementData(linkField);
                    if (targetFilterManager.evaluate(childElementData)) {
                        keyValues.add(keyValue);
                    }
                } else {
                    keyValues.add(keyValue);
                }
                // Reading stops at getMaxDataCount keys; with Integer.MAX_VALUE the whole set is
                // read.
                if (keyValues.size() >= getMaxDataCount()) {
                    break;
                }
            }
            return keyValues;
        }
    }

    /**
     * Recursively, and if needed, loads the required fields from inner steps.
     *
     * @param fieldsToLoad the list to load
     * @param sourceEntity the staring entity
     * @param linkFieldFromSourceEntityId linkFieldFromSourceEntityId Id to prepend
     * @param innerStep the inner step to process
     * @return a list of required fields to load in the query data
     */
    private List<ElementField> getNeededFieldsToLoadFromInnersSteps(
            ListMap<ElementField> fieldsToLoad,
            Entity sourceEntity,
            String linkFieldFromSourceEntityId,
            RelationSearchStep innerStep) {

        // Only forward steps name a field reachable from the loaded row; backward steps query
        // storage on their own, so passing one here is rejected.
        if (!innerStep.isForwardLink()) {
            throw new IllegalArgumentException("Must be a forward link step.");
        }
        // The field id is the link path from the entity being loaded; for a nested step it is
        // joined under the parent path.
        String innerFieldId;
        if (linkFieldFromSourceEntityId == null) {
            innerFieldId = innerStep.getLinkFieldId();
        } else {
            innerFieldId = NodeUtil.joinIds(
                    linkFieldFromSourceEntityId,
                    innerStep.getLinkFieldId());
        }

        LinkField innerField = (LinkField) sourceEntity.getFieldById(innerFieldId);
        // The link field itself is added so its value can be read as a key.
        fieldsToLoad.add(innerField);
        // When the step filters the linked element, every field that filter reads is also loaded,
        // addressed through this link field, so the filter can be evaluated on the child data
        // without another query.
        if (innerStep.getTargetFilterId() != null) {
            Filter filter = innerField.getLinkedElement().getFilters()
                    .getById(innerStep.getTargetFilterId());
            ListMap<? extends Field> requiredFields = filter.getRequiredFields();
            for (Field usedField : requiredFields) {
                String completeFieldId = NodeUtil.joinIds(innerField.getId(), usedField.getId());
                fieldsToLoad.add(sourceEntity.getFieldById(completeFieldId));
            }

        }
        // Only forward children extend the path on the same row; backward children are skipped
        // because processBackwardLinkStep loads its own rows.
        for (RelationSearchStep childStep : innerStep.getSteps()) {
            if (childStep.isForwardLink()) {
                getNeededFieldsToLoadFromInnersSteps(
                        fieldsToLoad,
                        sourceEntity,
                        innerFieldId,
                        childStep);
            }
        }
        // The list is filled in place and also returned.
        return fieldsToLoad;
    }

    /**
     * Processes a backward search step (backward relation. When entites becomes the source of the
     * relation instead of the target).
     *
     * @param step the backward link step to process
     * @param sourceKeyValues the set of source key values to search in backward.
     * @return a set of key values
     */
    private Set<Object> processBackwardLinkStep(
            RelationSearchStep step,
            Set<Object> sourceKeyValues) {

        // A backward step queries the step's target entity for rows whose link field equals one of
        // the known keys.
        if (step.isForwardLink()) {
            throw new IllegalArgumentException("Must be a backward link step.");
        }
        // Target entity, filter and link field all come from the step; the link field lives on the
        // target entity.
        Entity targetEntity = getModel().getEntities().getById(step.getTargetEntityId());
        Filter targetFilter = targetEntity.getFilters().getById(step.getTargetFilterId());
        LinkField linkField = (LinkField) targetEntity.getFieldById(step.getLinkFieldId());
        // Only fields needed by forward children are requested; with no forward children the list
        // stays empty.
        ListMap<ElementField> fieldsToLoad = new ArrayListMap<>();
        for (RelationSearchStep childStep : step.getSteps()) {
            if (childStep.isForwardLink()) {
                getNeededFieldsToLoadFromInnersSteps(fieldsToLoad, targetEntity, null, childStep);
            }
        }
        // Matching rows for all source keys are gathered in one in-memory set so children can walk
        // them together.
        MemoryElementDataSet stepDataSet = new  MemoryElementDataSet(targetEntity);
        try {
            // One storage query runs per source key, each matching the link field to that key and
            // applying the step's filter; for example, 3 source keys run 3 queries.
            for (Object innerKeyValue : sourceKeyValues) {
                LinkedHashMap<ElementField, Object> fieldsToFilter = new LinkedHashMap<>();
                fieldsToFilter.put(linkField, innerKeyValue);
                ElementDataSet dataSet = storageManager.loadElements(
                        targetEntity,
                        fieldsToLoad,
                        fieldsToFilter,
                        targetFilter);
                while (dataSet.next()) {
                    stepDataSet.addData(dataSet);
                    // Reading a result set stops once the gathered count reaches getMaxDataCount.
                    if (stepDataSet.getDataCount() >= getMaxDataCount()) {
                        break;
                    }
                }
                // Each per-key result set is closed after it is read, before the next query runs.
                dataSet.close();
            }
        } catch (StorageException ex) {
            // Storage failures are rethrown unchecked with the same message.
            throw new RuntimeException(ex.getMessage(), ex);
        }
        // Without children, the keys of the matched rows are the result.
        if (step.getSteps().isEmpty()) {
            return stepDataSet.getKeyValuesSet();
        } else {
            Set<Object> resultKeyValues = new HashSet<>();
            for (RelationSearchStep childStep : step.getSteps()) {
                if (childStep.isForwardLink()) {
                    // Each forward child rewinds the shared set, since an earlier child leaves the
                    // cursor at its end.
                    stepDataSet.moveToBeforeFirst();
                    resultKeyValues.addAll(processForwardLinkStep(childStep, stepDataSet, null));
                } else {
                    // A backward child starts from the keys of the rows matched here.
                    resultKeyValues.addAll(processBackwardLinkStep(
                            childStep, stepDataSet.getKeyValuesSet()));
                }
            }
            // Results of all children are merged and trimmed, as each child was capped on its own.
            purgeKeyValues(resultKeyValues);
            return resultKeyValues;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // The parent is closed first; a failure closing the storage manager is only logged, so
        // close() does not throw from it.
        super.close();
        try {
            if (storageManager != null) {
                storageManager.close();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error closing StorageManager.", ex);
        }
    }
}
