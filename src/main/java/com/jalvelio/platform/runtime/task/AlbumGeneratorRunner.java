/*
 * For each picture reference in the task, rebuilds every album linked to that picture. It clears
 * each album's stored subset, then loads the picture's records limited to the fields the album
 * filters need. Each record is tested against every album filter, and matching keys are added to
 * that album's subset inside a storage batch. One StorageManager, opened from the model's storage,
 * serves all pictures and is closed by safeCloseResources on both the normal path and in the
 * finally block. Cancellation is checked per picture, per record and before each subset insertion,
 * and the cancel flag alone decides between SUCCESS and CANCELED at the end.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.AlbumUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.PictureRef;
import com.jalvelio.platform.core.node.task.AlbumGenerator;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerCache;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "AlbumGenerator", type = "Manager")
public final class AlbumGeneratorRunner extends TaskRunner<AlbumGenerator> {
    
    /**
     * Number of records between status text refreshes: the status reads 500, 1000, and so on,
     * instead of changing on every record.
     */
    private static final int STATUS_UPDATE_COUNT = 500;
    
    private static final Logger logger =
        Logger.getLogger(AlbumGeneratorRunner.class.getName());
    
    /**
     * Opened in executeTask and reset to null by safeCloseResources, which makes a second close
     * call do nothing.
     */
    private StorageManager storageManager = null;
    
    public AlbumGeneratorRunner() {
    }
    
    /**
     * Gathers the filter-required fields of all given albums into one list, casting each to
     * ElementField; a required field of another Field type makes the cast throw
     * ClassCastException. An empty album list gives an empty field list.
     */
    private List<ElementField> getNeededFieldsForAlbums(List<Album> albums) {
        ListMap<ElementField> neededFields = new ArrayListMap<>();
        
        for (Album album : albums) {
            
            for (Field field : album.getFilter().getRequiredFields()) {
               neededFields.add((ElementField)field);
            }
        }
        
        return neededFields;
    }
    
    @Override
    public void executeTask() throws Exception {
        
        try {
            
            getTaskInfo().setStatusText("Inicializando...");
            TaskRunnerUtil.checkActiveStorage(this);
            
            // Taken once, so every filter evaluation for every picture and record in this run
            // compares against the same instant.
            long referenceTime = System.currentTimeMillis();
            
            // Minimizes the instantiation of FilterManager objects.
            ManagerCache<FilterManager> pictureFilterManagers =
                new ManagerCache<>();
            
            storageManager = ManagerFactory.<StorageManager>newInstance(
                getContext().getModel().getStorage());
            
            // Opened once before the picture loop and reused for clearing, loading and batching
            // for all pictures.
            storageManager.open(getContext());
            
            for (PictureRef pictureRef : getTask().getPictureRefsToProcess()) {
                
                // Checked before each picture; break leaves the picture loop and the final status
                // is chosen after it.
                if (getTaskInfo().isCancelRequested()) {
                    
                    getTaskInfo().setStatusText("Cancelando...");
                    getTaskInfo().addLog("Cancelando...");
                    break;
                }
                
                Picture picture = pictureRef.getPicture();
                String msg = "Processando fotografia '" + picture.getName() +
                    "'...";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);
                
                // Searching the relevant albums for this element.
                List<Album> albums = AlbumUtil.getPictureAlbums(picture);
                // One counter per album, index-aligned with albums; used only for the per-album
                // log lines after the batch.
                int[] albumsCounter = new int[albums.size()];
                
                for (int i = 0; i < albums.size(); i++) {
                    Album album = albums.get(i);
                    albumsCounter[i] = 0;
                    msg = "Apagando dados existentes no Álbum '" +
                        album.getName() + "'...";
                    getTaskInfo().addLog(msg);
                    // Existing subset content is removed first, so the album holds only keys added
                    // in this run.
                    storageManager.clearSubset(album);
                }
                
                msg = "Gerando Álbuns...";
                getTaskInfo().addLog(msg);
                
                List<ElementField> neededFields = getNeededFieldsForAlbums(albums);
                // No filter is passed here; the per-album filters are applied to each record in
                // the loop below.
                ElementDataSet pictureDataSet =
                    storageManager.loadElements(picture, neededFields, null);
                
                // initBatch and endBatch bracket all addToSubset calls for this picture; endBatch
                // is still reached after a cancel, because break only leaves loops.
                storageManager.initBatch();
                
                int count = 0;
                int totalCount = 0;
                
                while (pictureDataSet.next()) {

                    // Checked per record so a cancel stops before the next record is evaluated.
                    if (getTaskInfo().isCancelRequested()) {
                    
                        getTaskInfo().setStatusText("Cancelando...");
                        getTaskInfo().addLog("Cancelando...");
                        break;
                    }
                    
                    for (int i = 0; i < albums.size(); i++) {
                        
                        Album album = albums.get(i);

                        FilterManager filterManager =
                            pictureFilterManagers.getInstance(
                            album.getFilter());

                        // The same referenceTime goes to every evaluation, and the FilterManager
                        // comes from the cache rather than being created for each record.
                        if (filterManager.evaluate(pictureDataSet, referenceTime)) {

                            // This break leaves only the album loop; the current record is still
                            // counted and the record loop exits at its own check on the next
                            // iteration.
                            if (getTaskInfo().isCancelRequested()) {

                                getTaskInfo().setStatusText("Cancelando...");
                                getTaskInfo().addLog("Cancelando...");
                                break;
                            }
                            
                            storageManager.addToSubset(album,
                                pictureDataSet.getKeyValue());
                            
                            albumsCounter[i]++;
                        }
                    }
                    
                    count++;
                    totalCount++;

                    // With 1200 records, count reaches 500 and resets, the status shows 500, then
                    // again at 1000; the remaining 200 give no update here, and the final total is
                    // reported after the loop.
                    if (count >= STATUS_UPDATE_COUNT) {
                        
                        count = 0;
                        getTaskInfo().setStatusText(totalCount + " registros de '" +
                            picture.getName() + "' processados...");
                    }
                }
                
                storageManager.endBatch();
                
                for (int i = 0; i < albums.size(); i++) {
                    Album album = albums.get(i);
                    msg = "Álbum '" + album.getName() + "' criado com " +
                        albumsCounter[i] + " fotografias.";
                    getTaskInfo().addLog(msg);
                }
                
                msg = "Finalizando processamento de '" + picture.getName() + "'...";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);
                
                // Closed per picture, before the total is reported and the next picture loads its
                // own dataset.
                pictureDataSet.close();

                msg = "Total de " + totalCount + " fotografias de '" +
                    picture.getName() + "' processadas.";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);
            }
            
            String msg = "Finalizando...";
            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);
            
            // Releases storage before the final status is set; the call in finally then finds a
            // null field and does nothing.
            safeCloseResources();
            
            if (!getTaskInfo().isCancelRequested()) {

                getTaskInfo().setStatus(EventStatus.SUCCESS);
                getTaskInfo().setStatusText("Terminado com sucesso.");
                getTaskInfo().addLog("Terminado com sucesso.");

            } else {

                getTaskInfo().setStatus(EventStatus.CANCELED);
                getTaskInfo().setStatusText("Cancelado.");
                getTaskInfo().addLog("Cancelado.");
            }
            
        } finally {
            
            safeCloseResources();
        }
        
    }
    
    /**
     * Close errors are logged, not thrown, so a failing close in the finally block does not
     * replace an exception from executeTask; nulling the field makes repeated calls harmless.
     */
    private void safeCloseResources() {
        
        if (storageManager != null) {
            
            try {
                
                storageManager.close();
                
            } catch (Exception ex) {
                
                logger.log(Level.SEVERE, "Error closing storageManager.", ex);
            }
        }
        
        storageManager = null;
    }
    
}
