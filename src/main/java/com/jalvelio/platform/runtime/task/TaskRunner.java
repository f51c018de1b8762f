/*
 * Base class for tasks run as a Callable: call runs executeTask, passes any Exception to setError
 * and returns the TaskInfo in both cases. A TaskInfo can be supplied with setTaskInfo; otherwise
 * the first getTaskInfo call builds one from the context's model and the task, so the context must
 * be set before then.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.runtime.ExecutionContext;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TaskRunner<T extends Task> extends AbstractManager<T> implements Callable<TaskInfo> {

    private static final Logger logger = Logger.getLogger(TaskRunner.class.getName());

    private TaskInfo taskInfo;

    private ExecutionContext context = null;

    public void setContext(ExecutionContext context) {
        this.context = context;
    }

    public ExecutionContext getContext() {
        return context;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * Lazily created once and then reused, so every caller sees the same status and log.
     */
    public TaskInfo getTaskInfo() {
        if (taskInfo == null) {
            taskInfo = getDefaultTaskInfo();
        }
        return taskInfo;
    }

    private TaskInfo getDefaultTaskInfo() {
        return new TaskInfo(getContext().getModel().getName(), 
                            getTask().getName(), 
                            getContext().getModel().getId(), 
                            getTask().getId());
    }

    public T getTask() {
        return getNode();
    }

    public abstract void executeTask() throws Exception;

    /**
     * Empty hook that subclasses may override to read a TaskConfig.
     */
    public void setup(TaskConfig taskConfig) {
    }

    /**
     * Logs the error and sets the error details and status on the task info.
     *
     * @param error The error that occurred.
     */
    public void setError(Exception error) {

        logger.log(Level.SEVERE, error.getMessage(), error);

        // Adds the exception itself to the task log before the closing text, and only then sets
        // the status to ERROR.
        taskInfo.addLog(error);

        final String text = "Terminado com erro.";

        taskInfo.setStatusText(text);
        taskInfo.addLog(text);

        taskInfo.setStatus(EventStatus.ERROR);
    }

    @Override
    public TaskInfo call() throws Exception {
        try {
            executeTask();
        } catch (Exception ex) {
            setError(ex);
        }
        // After a failure this returns the info with ERROR status instead of rethrowing.
        return getTaskInfo();
    }
}
