/*
 * Loads the rows of one entity from storage and shows them through a presentation of that entity.
 * doOpen resolves the entity through the node registry, then the presentation, then runs the base
 * open. createDataSet opens a storage manager and asks it for the fields the views need, narrowed
 * by optional field-value pairs and named filters from the config. The output then processes the
 * loaded rows, limited by the configured max data count. The storage manager is kept in a field so
 * close can release it after the base session closes.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.PresentationDataInfo;
import com.jalvelio.platform.core.runtime.element.PresentationEntitySessionConfig;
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

@CompanionClass(classId = "PresentationEntitySessionConfig", type = "Session")
public class PresentationEntitySession extends AbstractElementSession<PresentationEntitySessionConfig, PresentationDataInfo> {

    private static final Logger logger = Logger.getLogger(PresentationEntitySession.class.getName());

    private StorageManager storageManager;
    private Entity entity;
    private Presentation presentation;

    @Override
    public String getName() {
        return RuntimeBundle.getString("PresentationEntitySession.NAME");
    }

    @Override
    protected void doOpen() {
        // The cast assumes the node with this id is an Entity; a null result is rejected with the
        // id in the message.
        entity = (Entity) getModel().getNodeRegistry().getNode(getConfig().getEntityId());
        if (entity == null) {
            throw new RuntimeException("Unknown entity id: " + getConfig().getEntityId());
        }
        presentation = entity.getPresentations().getById(getConfig().getPresentationId());
        super.doOpen();
        ((PresentationElementSessionOutput) getSessionOutput()).processDataSet();
    }

    @Override
    protected ElementDataSet createDataSet() {
        // Fields are collected from every view, so a field needed by several views is listed once
        // for each.
        List<ElementField> fieldsToLoad = new ArrayList<>();
        for (PresentationView presentationView : presentation.getViews()) {
            for (Field field : presentationView.getRequiredElementFields()) {
                fieldsToLoad.add((ElementField) field);
            }
        }
        LinkedHashMap<ElementField, Object> fieldsToFilterValues = null;
        // Ids and values are paired by index, so the values array must be at least as long as the
        // ids array. For example, ids {"status", "type"} with values {"open", 2} map status to
        // "open" and type to 2, in that order.
        if (getConfig().getFieldsToFilterIds() != null) {
            fieldsToFilterValues = new LinkedHashMap<>();
            for (int i = 0; i < getConfig().getFieldsToFilterIds().length; i++) {
                ElementField field = entity.getFieldById(getConfig().getFieldsToFilterIds()[i]);
                fieldsToFilterValues.put(field, getConfig().getFieldsToFilterValues()[i]);
            }
        }

        // null is passed, not an empty list, when no filter ids are configured; an unknown filter
        // id makes the open fail.
        ListMap<Filter> filters = null;
        if (getConfig().getFilterIds() != null) {
            filters = new ArrayListMap<>();
            for (String filterId : getConfig().getFilterIds()) {
                Filter filter = entity.getFilters().getById(filterId);
                if (filter == null) {
                    throw new RuntimeException("Unknown filter id: " + filterId);
                }
                filters.add(filter);
            }
        }

        try {
            // The manager is kept in its field for close, and it is opened with the session's
            // context before loading.
            storageManager = (StorageManager) ManagerFactory.newInstance(getModel().getStorage());
            storageManager.open(getContext());
            return storageManager.loadElements(entity, fieldsToLoad, fieldsToFilterValues, filters);
        } catch (StorageException ex) {
            // StorageException is thrown again unchecked, with the same message and the original
            // as its cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    @Override
    protected ElementSessionOutput createSessionOutput() {
        return new PresentationElementSessionOutput(getContext(), presentation, getConfig().getMaxDataCount());
    }

    @Override
    public void close() {
        // The base session closes first, then storage; a failure while closing storage is only
        // logged.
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
