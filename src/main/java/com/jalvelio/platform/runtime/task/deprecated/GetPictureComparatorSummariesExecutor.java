package com.jalvelio.platform.runtime.task.deprecated;

import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.UsedPictureField;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.task.deprecated.GetPictureComparatorSummariesOperation;
import com.jalvelio.platform.core.runtime.task.deprecated.GetPictureComparatorSummariesResult;
import com.jalvelio.platform.core.runtime.task.deprecated.PictureComparatorInfo;
import com.jalvelio.platform.core.runtime.task.deprecated.PictureComparatorSummary;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one summary per requested picture comparator. Each summary lists the pictures of the
 * requested entity that have comparator results, together with the result count and the highest
 * score.
 */
@CompanionClass(classId="GetPictureComparatorSummariesOperation", type="OperationExecutor")
public class GetPictureComparatorSummariesExecutor extends AbstractOperationExecutor<GetPictureComparatorSummariesOperation, GetPictureComparatorSummariesResult> implements OperationExecutor<GetPictureComparatorSummariesOperation, GetPictureComparatorSummariesResult> {

    //STATIC DATA:
    //System logger object:
    private static final Logger logger = Logger.getLogger(GetPictureComparatorSummariesExecutor.class.getName());

    //DATA:
    private StorageManager storageManager = null;

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.AbstractOperationExecutor#execute()
     */
    public GetPictureComparatorSummariesResult execute() {
        // The finally block closes storage on every path, including failures before it was opened.
        try {
            //Get the entity:
            Entity entity = getContext().getModel().getEntities().getById(getOperation().getEntityId());
            // An unknown entity fails before any storage is opened.
            if (entity == null) {
                throw new RuntimeException("Invalid entity id.");
            }

            //Open the storage:
            this.storageManager = (StorageManager)ManagerFactory.newInstance(getContext().getModel().getStorage());
            this.storageManager.open(getContext());

            //Create list of summaries to return to client:
            List<PictureComparatorSummary> pictureComparatorSummaries = new ArrayList<PictureComparatorSummary>();

            //Search for the pictureComparator:
            for (String pictureComparatorId : getOperation().getPictureComparatorIds()) {
                // A node of another type raises ClassCastException, which propagates unchanged as
                // a RuntimeException.
                PictureComparator pictureComparator = (PictureComparator)getContext().getModel().getNodeRegistry().getNode(pictureComparatorId);
                // A single invalid id aborts the whole request; no partial list is returned.
                if (pictureComparator == null) {
                    throw new RuntimeException("Invalid picture comparator id: " + pictureComparatorId);
                }
                //Create picture comparator summary to add the result to:
                PictureComparatorSummary pictureComparatorSummary = new PictureComparatorSummary(pictureComparatorId);
                //Add the summary to the list of summaries:
                pictureComparatorSummaries.add(pictureComparatorSummary);
                //Load all the picture comparator results associated with the compared album and add them to the summary:
                loadInfos(pictureComparator, pictureComparator.getComparedAlbum(), pictureComparator.getComparedAlbum().getPicture(), pictureComparator.getComparedPictureField(),  false, pictureComparatorSummary);
                //Load all the picture comparator results associated with the reference album and add them to the summary:
                loadInfos(pictureComparator, pictureComparator.getReferenceAlbum(), pictureComparator.getReferenceAlbum().getPicture(), pictureComparator.getReferencePictureField(), true, pictureComparatorSummary);
            }

            //Return result data:
            return new GetPictureComparatorSummariesResult(pictureComparatorSummaries);
        } catch (RuntimeException ex) {
            // RuntimeExceptions are rethrown as is. StorageException is wrapped keeping its
            // message, so callers only see unchecked exceptions.
            throw ex;
        } catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            //Close the storageManager:
            safeCloseStorageManager();
        }
    }

    /**
     * Adds one info per picture of the album that has at least one comparator result. The compared
     * album is processed before the reference album, so its infos come first in the summary.
     */
    private void loadInfos(PictureComparator pictureComparator, Album album, Picture usedPicture, UsedPictureField usedPictureField, boolean isReferencePicture, PictureComparatorSummary pictureComparatorSummary) throws StorageException {
        //Search for all pictures of the given album that belongs to the given entity:
        // (only picture's date field is fetched)
        ListMap<ElementField> fieldsToLoad = new ArrayListMap<ElementField>();
        // Only the date field is fetched, because it is the only picture column the info needs.
        fieldsToLoad.add(usedPicture.getDateField());
        LinkedHashMap<ElementField, Object> fieldsToFilterValues = new LinkedHashMap<ElementField, Object>();
        // Restricts the pictures to those whose entity field equals the operation's entity key.
        fieldsToFilterValues.put(usedPicture.getEntityField(), getOperation().getEntityKeyValue());
        ElementDataSet pictureDataSet = this.storageManager.loadElements(album, fieldsToLoad, fieldsToFilterValues, (Filter)null);
        while (pictureDataSet.next()) {
            //Get the picture date:
            Date usedPictureDate = (Date)pictureDataSet.getFieldValue(usedPicture.getDateField());

            //Search for all the picture comparator results (with scores) for the given picture:
            // (only score field is fetched)
            fieldsToLoad = new ArrayListMap<ElementField>();
            // New collections are created for the inner query; the outer dataset was already built
            // from the previous ones.
            fieldsToLoad.add(pictureComparator.getScoreField());
            fieldsToFilterValues = new LinkedHashMap<ElementField, Object>();
            // Results are matched by the picture's key in the comparator field for this side,
            // compared or reference.
            fieldsToFilterValues.put(usedPictureField, pictureDataSet.getKeyValue());
            ElementDataSet pictureComparatorDataSet = this.storageManager.loadElements(pictureComparator, fieldsToLoad, fieldsToFilterValues, (Filter)null);
            //Will iterate over all the comparator results, storing the result count and the max score:
            int resultCount = 0;
            // The Long.MIN_VALUE seed is only stored when resultCount is above zero, so it never
            // reaches an info. For example, scores 3 and 7 give a count of 2 and a max of 7.
            long maxScore = Long.MIN_VALUE;
            while (pictureComparatorDataSet.next()) {
                //Get the score:
                long score = (Long)pictureComparatorDataSet.getFieldValue(pictureComparator.getScoreField());
                maxScore = Math.max(maxScore, score);
                //Increase the count:
                resultCount++;
            }

            //If there is at least one picture comparator result, a summary info must be created an added
            //to the summary of the picture comparator results:
            if (resultCount > 0) {
                PictureComparatorInfo pictureComparatorInfo = new PictureComparatorInfo(usedPicture.getId(), usedPictureDate, pictureDataSet.getKeyValue(), isReferencePicture, resultCount, maxScore);
                pictureComparatorSummary.getInfos().add(pictureComparatorInfo);
            }
       }
    }

    //Try to close storage manager... If error occurs, just log it...
    private void safeCloseStorageManager() {
        // Null when execution failed before the storage was created.
        if (this.storageManager != null) {
            try {
                // A close error is only logged, so it cannot replace the result or the exception
                // already being thrown.
                this.storageManager.close();
            } catch (Exception ex) {
                //Log error:
                logger.log(Level.SEVERE, "Error closing storageManager.", ex);
            }
        }
    }
}
