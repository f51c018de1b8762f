/*
 * Loads the rows of one element, or of a subset of it, with the fields, field-value matches and
 * filters named in its config, and serves them in fetch-size batches. createDataSet resolves ids
 * against the model before opening storage, so an unknown element, subset, field or filter id
 * fails with a RuntimeException before any query runs. The storage manager opened there is
 * released by close().
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;
import com.jalvelio.platform.runtime.Session;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link Session} for {@link ListElementSessionConfig}.
 */
@CompanionClass(classId = "ListElementSessionConfig", type = "Session")
public class ListElementSession extends
        AbstractElementSession<ListElementSessionConfig, FieldValuesDataInfo>
        implements Session<ListElementSessionConfig, FieldValuesDataInfo> {

    /**
     * Class logger.
     */
    private static final Logger logger =
            Logger.getLogger(ListElementSession.class.getName());

    /**
     * The storage manager for retrieving data.
     */
    private StorageManager storageManager = null;

    @Override
    protected ElementSessionOutput createSessionOutput() {
        return new FieldValuesElementSessionOutput(
                getConfig().getFieldsToLoadIds(), getConfig().getFetchSize());
    }

    @Override
    protected ElementDataSet createDataSet() {

        // The element is looked up in the model's node registry by id, and a missing node fails at
        // once.
        Element element = (Element)getModel().getNodeRegistry().getNode(
                getConfig().getElementId());
        if(element == null) {
            throw new RuntimeException("Unknown element id: " + getConfig().getElementId());
        }

        Subset view = null;
        // A subset id is optional; when given, the subset replaces the element as the query
        // target, but fields and filters are still resolved on the element.
        if(getConfig().getSubsetId() != null) {
            view = (Subset)getModel().getNodeRegistry().getNode(
                    getConfig().getSubsetId());
            if(view == null) {
                throw new RuntimeException("Unknown view id: " + getConfig().getSubsetId());
            }
        }

        List<ElementField> fieldsToLoad = new ArrayList<>();
        // Field order follows the config ids, which the output later reads by the same ids.
        for(String fieldId : getConfig().getFieldsToLoadIds()) {
            ElementField field = element.getFieldById(fieldId);
            if(field == null) {
                throw new RuntimeException("Unknown field id: " + fieldId);
            }
            fieldsToLoad.add(field);
        }

        LinkedHashMap<ElementField, Object> fieldsToFilterValues = null;
        // Filter field ids and filter values are parallel arrays matched by index, kept in config
        // order by the LinkedHashMap; for example, ids {a, b} with values {1, 2} ask for a = 1 and
        // b = 2.
        if(getConfig().getFieldsToFilterIds() != null) {
            fieldsToFilterValues = new LinkedHashMap<>();
            for(int i = 0; i < getConfig().getFieldsToFilterIds().length; i++) {
                ElementField field = element.getFieldById(
                        getConfig().getFieldsToFilterIds()[i]);
                fieldsToFilterValues.put(field, getConfig().getFieldsToFilterValues()[i]);
            }
        }

        ListMap<Filter> filters = null;
        // Null filter ids leave filters null.
        if(getConfig().getFilterIds() != null) {
            filters = new ArrayListMap<>();
            for(String filterId : getConfig().getFilterIds()) {
                Filter filter = element.getFilters().getById(filterId);
                if(filter == null) {
                    throw new RuntimeException("Unknown filter id: " + filterId);
                }
                filters.add(filter);
            }
        }

        try {
            // A new storage manager is created for the model's storage and opened with the session
            // context, and it stays open until close().
            storageManager = (StorageManager) ManagerFactory.newInstance(getModel().getStorage());
            storageManager.open(getContext());
            if(view != null) {
                return storageManager.loadElements(view, fieldsToLoad, fieldsToFilterValues, filters);
            } else {
                return storageManager.loadElements(element, fieldsToLoad, fieldsToFilterValues, filters);
            }
        } catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // The parent is closed first; a failure closing storage is logged as a warning and not
        // rethrown.
        super.close();
        try {
            if(storageManager != null) {
                storageManager.close();
            }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Error closing StorageManager.", ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        // The name includes the element name of the data set, so the data set must already exist.
        return RuntimeBundle.getString("ListElementSession.NAME",
                getDataSet().getElement().getName());
    }

}
