/*
 * Gives sessions and operation executors access to the runtime's environment: working, backup,
 * model and database directories, the file and data-flow repositories, the cache provider, the
 * JDBC connection pool, and the model with its state. It also runs task runners.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.runtime.connection.jdbc.ConnectionPool;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.runtime.repository.FileRepository;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowRepository;
import com.jalvelio.platform.util.Identifiable;

import java.io.File;
import java.util.concurrent.Future;

public interface ExecutionContext extends Identifiable {

    File getWorkDirectory();

    File getBackupDirectory();

    File getModelDirectory();

    File getDatabaseDirectory();

    FileRepository getFileRepository();

    DataFlowRepository getDataFlowRepository();

    CacheProvider getCacheProvider();

    Model getModel();

    ModelState getModelState();

    /**
     * Called after changing the ModelState so the context can react to the change.
     */
    void notifyModelStateChange();

    /**
     * Returns nothing, while startTaskRunner returns a Future for the task's TaskInfo. Both can
     * refuse a runner with JobGroupNotAllowedException or ParallelTasksNotAllowedException.
     */
    public void runTaskRunner(TaskRunner taskRunner) throws JobGroupNotAllowedException, ParallelTasksNotAllowedException;

    public Future<TaskInfo> startTaskRunner(TaskRunner taskRunner) throws JobGroupNotAllowedException, ParallelTasksNotAllowedException;

    ConnectionPool getConnectionPool();

}
