/*
 * Runs a job by delegating to a runner created for the task the job wraps. The inner runner is
 * built on first use and writes to this runner's task info, so the job's progress shows up where
 * the parent group reads it.
 */
package com.jalvelio.platform.runtime.task.jobflow;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.runtime.task.TaskRunnerFactory;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "JobTask", type = "Manager")
public class JobTaskRunner extends TaskRunner<JobTask> {

    /**
     * Null until getInternalTaskRunner first runs, which needs the context to be set.
     */
    private TaskRunner internalTaskRunner = null;

    @Override
    public JobTask getTask() {
        return super.getTask();
    }
    
    public JobTask getJobTask() {
        return getTask();
    }

    // Lazily creates the runner of the wrapped task, sharing this runner's task info.
    private TaskRunner getInternalTaskRunner() {
        if (internalTaskRunner == null) {
            Task internalTask = getJobTask().getTask();
            internalTaskRunner = TaskRunnerFactory.newInstance(getContext(), internalTask);
            // After this, status written by the inner runner lands on the task info the job group
            // collected for this job.
            internalTaskRunner.setTaskInfo(getTaskInfo());
        }

        return internalTaskRunner;
    }

    @Override
    public void executeTask() throws Exception {
        // Runs the inner runner's executeTask directly on this thread, not through the context's
        // runTaskRunner.
        getInternalTaskRunner().executeTask();
    }

}
