/*
 * Loads one stored record of an entity, or of a picture when a picture id is given, renders each
 * requested HTML view of the entity against it, and returns the entity id, a detached in-memory
 * copy of the record and the HTML strings. execute() builds a storage manager from the model's
 * storage definition and keeps it in a field so that safeCloseStorageManager can close it. HTML
 * view managers are reused through the model state's object cache, which is shared between
 * executions.
 */
package com.jalvelio.platform.runtime.element.html;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.element.html.DefaultHtmlLinkEncoder;
import com.jalvelio.platform.core.runtime.element.html.GetHtmlViewDataOperation;
import com.jalvelio.platform.core.runtime.element.html.GetHtmlViewDataResult;
import com.jalvelio.platform.core.runtime.element.html.HtmlLinkEncoder;
import com.jalvelio.platform.core.runtime.element.html.HtmlViewManager;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executes a {@link GetHtmlViewDataOperation} and returns a
 * {@link GetHtmlViewDataResult} object.
 * 
 */
@CompanionClass(classId = "GetHtmlViewDataOperation", type = "OperationExecutor")
public class GetHtmlViewDataExecutor extends AbstractOperationExecutor<GetHtmlViewDataOperation, GetHtmlViewDataResult>
        implements OperationExecutor<GetHtmlViewDataOperation, GetHtmlViewDataResult> {

    // --------------------------------------------------------------------
    // STATIC FIELDS
    // --------------------------------------------------------------------
    private static final Logger logger = Logger.getLogger(GetHtmlViewDataExecutor.class.getName());

    // --------------------------------------------------------------------
    // PRIVATE FIELDS
    // --------------------------------------------------------------------
    /**
     * The {@link StorageManager} instance used to obtain the data contained in
     * the operation result.
     */
    private StorageManager storageManager = null;

    // --------------------------------------------------------------------
    // PUBLIC METHODS
    // --------------------------------------------------------------------
    public GetHtmlViewDataResult execute() {
        try {
            // The entity id is required, and an unknown id fails before any storage is opened.
            Entity entity = getContext().getModel().getEntities().getById(getOperation().getEntityId());
            if ( entity == null ) {
                throw new RuntimeException("Invalid entity id: " + getOperation().getEntityId());
            }

            // If a picture Id is supplied, find it
            Picture picture = null;
            // A null picture id means the record is read through the entity itself. A non-null id
            // that matches no picture is an error, not a fallback to the entity.
            if ( getOperation().getPictureId() != null ) {
                picture = getContext().getModel().getPictures().getById(getOperation().getPictureId());
                if ( picture == null ) {
                    throw new RuntimeException("Invalid picture id: " + getOperation().getPictureId());
                }
            }

            // Read element data
            storageManager = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            storageManager.open(getContext());
            ElementData data = null;
            HtmlLinkEncoder linkEncoder = null;
            // Only the entity path gets a DefaultHtmlLinkEncoder. On the picture path linkEncoder
            // stays null and is passed as null to every view manager. Either path requests all
            // fields of the chosen element for the operation's key value.
            if ( picture == null ) {
                data = storageManager.loadElement(entity, entity.getFields(), getOperation().getKeyValue());
                linkEncoder = new DefaultHtmlLinkEncoder();
            }
            else {
                data = storageManager.loadElement(picture, picture.getFields(), getOperation().getKeyValue());
            }
            // A missing record gives a null result rather than an exception, and the finally block
            // still closes the storage manager.
            if ( data == null ) {
                return null;
            }

            // Execute the HTML view to obtain the HTML data
            List<String> htmls = new ArrayList<String>();
            // Views are always looked up on the entity, even when the record came through a
            // picture. One unknown id aborts the whole call, so no partial list is returned.
            for (String htmlVisualizationId : getOperation().getHtmlViewIds()) {
                HtmlView htmlVisualization = entity.getHtmlViews().getById(htmlVisualizationId);
                if ( htmlVisualization == null ) {
                    throw new RuntimeException("Invalid html visualization id.");
                }

                // Obtain the manager from the cache, create and store it on
                // the model state object if necessary.
                ModelState modelState = getContext().getModelState();
                // The cache is keyed by view id, so a manager built once is reused by later
                // executions on the same model state until ModelState.updateModel clears the
                // cache.
                HtmlViewManager htmlVisualizationManager = (HtmlViewManager) modelState.getObjectCache()
                        .get(htmlVisualization.getId());
                if ( htmlVisualizationManager == null ) {
                    htmlVisualizationManager = (HtmlViewManager) ManagerFactory.newInstance(htmlVisualization);
                    modelState.getObjectCache().put(htmlVisualization.getId(), htmlVisualizationManager);
                }
                // Each view renders into its own builder, so htmls.get(i) belongs to the i-th id
                // of getHtmlViewIds().
                StringBuilder html = new StringBuilder();
                htmlVisualizationManager.appendHtml(html, data, linkEncoder);
                htmls.add(html.toString());
            }

            // Create a duplicate of the record data before closing the
            // element data
            MemoryData memoryData = new MemoryData();
            // The key and every available field value are copied while data is still open, so the
            // returned result does not depend on the ElementData closed below.
            memoryData.setKeyValue(data.getKeyValue());
            for (ElementField field : data.getAvailableFields()) {
                memoryData.setFieldValue(field, data.getFieldValue(field));
            }

            data.close();
            // This closes the manager on the success path. The finally block closes it on every
            // exit, including exceptions and the null return.
            safeCloseStorageManager();

            // Create and return the outcome
            return new GetHtmlViewDataResult(entity.getId(), memoryData, htmls);
        }
        catch (RuntimeException ex) {
            // Runtime exceptions pass through unchanged. StorageException is wrapped with its
            // message and cause, so callers only see unchecked exceptions.
            throw ex;
        }
        catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
        finally {
            safeCloseStorageManager();
        }
    }

    // --------------------------------------------------------------------
    // PRIVATE METHODS
    // --------------------------------------------------------------------
    /**
     * Closes the storage manager without raising any error.
     */
    private void safeCloseStorageManager() {
        // Errors from close are logged at SEVERE and swallowed, so they cannot replace the
        // method's result or its original exception.
        try {
            storageManager.close();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Error closing storageManager.", ex);
        }
    }
}
