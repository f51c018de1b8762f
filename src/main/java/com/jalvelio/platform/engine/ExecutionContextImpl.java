/*
 * Gathers what a running model needs: its directories, file and data-flow repositories, cache
 * provider and MetaData, all given at construction and returned by getters. The id, model, model
 * directory and model state are read through MetaData on each call, so they follow any change made
 * there. notifyModelStateChange writes the state to a file, creating it for a new model and
 * updating it otherwise. Task execution goes to a TaskController, which must be attached with
 * setTaskController before runTaskRunner or startTaskRunner is called. Package code can add,
 * remove and copy out a list of ModelStateListeners.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.engine.model.MetaData;
import com.jalvelio.platform.engine.model.ModelStateListener;
import com.jalvelio.platform.engine.task.TaskController;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.connection.jdbc.ConnectionPool;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.runtime.repository.FileRepository;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ExecutionContextImpl extends AbstractNoListenerIdentifiable implements ExecutionContext, Identifiable {
    
    /**
     * Source of the id, model, model directory and model state; each getter for these reads from
     * it again rather than keeping a copy.
     */
    private final MetaData metaData;
    /**
     * A plain ArrayList: duplicate listeners are kept, and removal drops only the first match.
     */
    private final List<ModelStateListener> modelStateListeners;
    private final File workDirectory;
    private final FileRepository fileRepository;
    private final DataFlowRepositoryImpl dataFlowRepository;
    private final CacheProvider cacheProvider;
    private final File databaseDirectory;
    private final File backupDirectory;
    /**
     * Null until setTaskController runs; checkTaskController guards each use.
     */
    private TaskController taskController;
    /**
     * taskController is left null here, so this context cannot run tasks until setTaskController
     * is called.
     */
    public ExecutionContextImpl(
            File workDirectory, 
            File backupDirectory,
            FileRepository fileRepository,
            MetaData metaData, 
            File modelDirectory, 
            File databaseDirectory,
            DataFlowRepositoryImpl dataFlowRepository,
            CacheProvider cacheProvider) {
        this.workDirectory = workDirectory;
        this.metaData = metaData;
        this.fileRepository = fileRepository;
        this.dataFlowRepository = dataFlowRepository;
        this.cacheProvider = cacheProvider;
        this.databaseDirectory = databaseDirectory;
        this.backupDirectory = backupDirectory;
        modelStateListeners = new ArrayList<>();
        this.taskController = null;
    }

    @Override
    public String getId() {
        // The id is the model's id, so two contexts for models with the same id report the same
        // id.
        return metaData.getModel().getId();
    }
    
    @Override
    public File getWorkDirectory() {
        return workDirectory;
    }

    @Override
    public FileRepository getFileRepository() {
        return fileRepository;
    }
    
    @Override
    public DataFlowRepositoryImpl getDataFlowRepository() {
        return dataFlowRepository;
    }

    @Override
    public CacheProvider getCacheProvider() {
        return cacheProvider;
    }
    
    @Override
    public File getModelDirectory() {
        return metaData.getModelDir();
    }
    
    @Override
    public File getDatabaseDirectory() {
        return databaseDirectory;
    }

    @Override
    public File getBackupDirectory() {
        return backupDirectory;
    }

    @Override
    public Model getModel() {
        return metaData.getModel();
    }

    public void setModelState(ModelState modelState) {
        // Does not call notifyModelStateChange, so writing the new state to a file needs a
        // separate call.
        metaData.setModelState(modelState);
    }
    
    @Override
    public ModelState getModelState() {
        return metaData.getModelState();
    }

    void addModelStateListener(ModelStateListener listener) {
        modelStateListeners.add(listener);
    }

    void removeModelStateListener(ModelStateListener listener) {
        modelStateListeners.remove(listener);
    }
    
    ModelStateListener[] getListeners() {
        // Returns a new array, so later adds or removes on the list do not change an array a
        // caller is already iterating.
        return modelStateListeners.toArray(new ModelStateListener[0]);
    }
    
    @Override
    public void notifyModelStateChange() {
        try {
            // The first notification for a new model creates the state file; later ones update it.
            if (metaData.isNew()) {
                metaData.createModelStateFile();
            } else {
                metaData.updateModelStateFile();
            }
        } catch (XmlException ex) {
            // Both failure types are logged at SEVERE and not rethrown, so the caller gets no sign
            // that the state was not saved.
            Logger.getLogger(ExecutionContextImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ExecutionContextImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void checkTaskController() {
        // Fails with IllegalStateException before any TaskRunner is handed over, when no
        // controller has been set.
        if (taskController == null) {
            throw new IllegalStateException(
                    "No TaskController was configured.");
        }
    }

    @Override
    public void runTaskRunner(TaskRunner taskRunner) throws JobGroupNotAllowedException, ParallelTasksNotAllowedException {
        checkTaskController();
        // Returns nothing, while startTaskRunner returns a Future for the task's TaskInfo; the two
        // declared not-allowed exceptions come from the controller.
        taskController.runTaskRunner(taskRunner);
    }

    @Override
    public Future<TaskInfo> startTaskRunner(TaskRunner taskRunner) throws JobGroupNotAllowedException, ParallelTasksNotAllowedException {
        checkTaskController();
        return taskController.startTaskRunner(taskRunner);
    }
    
    public void setTaskController(TaskController taskController) {
        // May be called again to replace the controller; passing null makes the task methods throw
        // again.
        this.taskController = taskController;
    }
    
    public MetaData getMetaData() {
        return metaData;
    }

    @Override
    public ConnectionPool getConnectionPool() {
        return null;
    }
    
}
