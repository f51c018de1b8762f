/*
 * Builds one summary per requested picture for a single entity key, listing each stored row with
 * its key value, its date and the ids of the picture's filters it satisfies. One storage manager
 * is opened per execute call and used for every picture. It is closed in the finally block
 * whatever the outcome.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.core.runtime.task.GetPictureSummariesOperation;
import com.jalvelio.platform.core.runtime.task.GetPictureSummariesResult;
import com.jalvelio.platform.core.runtime.task.PictureInfo;
import com.jalvelio.platform.core.runtime.task.PictureSummary;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executes GetPictureSummaries operations
 *
 */
@CompanionClass(classId = "GetPictureSummariesOperation", type = "OperationExecutor")
public class GetPictureSummariesExecutor extends AbstractOperationExecutor<GetPictureSummariesOperation, GetPictureSummariesResult> implements OperationExecutor<GetPictureSummariesOperation, GetPictureSummariesResult> {
    private static final Logger logger = Logger.getLogger(GetPictureSummariesExecutor.class.getName());
    /**
     * Kept in a field rather than a local so safeCloseStorageManager can close it from the finally
     * block; it is still null if the failure came before it was created.
     */
    private StorageManager storageManager = null;

    @Override
    public GetPictureSummariesResult execute() {
        try {
            Entity entity = getContext().getModel().getEntities().getById(getOperation().getEntityId());
            if (entity == null)
                throw new RuntimeException("Invalid entity id.");
            this.storageManager = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            this.storageManager.open(getContext());
            List<PictureSummary> pictureSummaries = new ArrayList<>();
            // Any unknown picture id aborts the whole call, and the summaries already built are
            // discarded.
            for (String pictureId : getOperation().getPictureIds()) {
                Picture picture = getContext().getModel().getPictures().getById(pictureId);
                if (picture == null)
                    throw new RuntimeException("Invalid picture id: " + pictureId);
                PictureSummary pictureSummary = new PictureSummary(pictureId);
                pictureSummaries.add(pictureSummary);
                // Rows are loaded with the date field plus every field the filters require, so
                // reading the date and evaluating the filters both work on the loaded values.
                ListMap<ElementField> fieldsToLoad = new ArrayListMap<>();
                fieldsToLoad.add(picture.getDateField());
                for (Filter filter : picture.getFilters())
                    fieldsToLoad.addAll((Collection<? extends ElementField>) filter.getRequiredFields());
                LinkedHashMap<ElementField, Object> fieldsToFilterValues = new LinkedHashMap<>();
                // Limits the load to rows whose entity field equals the requested key. No Filter
                // is passed to storage, since the filters are evaluated here for each row.
                fieldsToFilterValues.put(picture.getEntityField(), getOperation().getEntityKeyValue());
                List<FilterManager> filterManagers = new ArrayList<>();
                // One FilterManager per filter, created once per picture and reused for every row.
                for (Filter filter : picture.getFilters()) {
                    FilterManager filterManager = (FilterManager) ManagerFactory.newInstance(filter);
                    filterManagers.add(filterManager);
                }
                ElementDataSet pictureDataSet = this.storageManager.loadElements(picture, fieldsToLoad, fieldsToFilterValues, (Filter) null);
                while (pictureDataSet.next()) {
                    List<String> filterIds = new ArrayList<>();
                    // Ids are collected in filter order: with filters A and B, a row matching only
                    // B gets [B], and a row matching none gets an empty list.
                    for (FilterManager filterManager : filterManagers) {
                        if (filterManager.evaluate(pictureDataSet))
                            filterIds.add(filterManager.getFilter().getId());
                    }
                    // The date field's value must be a Date or null; anything else raises
                    // ClassCastException, which the RuntimeException clause passes through
                    // unchanged.
                    Date date = (Date) pictureDataSet.getFieldValue(picture.getDateField());
                    PictureInfo pictureInfo = new PictureInfo(pictureDataSet.getKeyValue(), date, filterIds);
                    pictureSummary.getPictureInfos().add(pictureInfo);
                }
            }
            return new GetPictureSummariesResult(pictureSummaries);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            safeCloseStorageManager();
        }
    }

    /**
     * Close failures are logged and swallowed, so they neither replace an exception in flight nor
     * discard a computed result.
     */
    private void safeCloseStorageManager() {
        if (this.storageManager != null) {
            try {
                this.storageManager.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing storageManager.", ex);
            }
        }
    }

}
