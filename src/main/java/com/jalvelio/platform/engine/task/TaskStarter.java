/*
 * Starts a task and returns its Future and TaskInfo, or refuses with a job-group or parallel-run
 * exception.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.task.Task;

interface TaskStarter {

	public StartedTaskData start(Task task)
		throws JobGroupNotAllowedException, ParallelTasksNotAllowedException;

}
