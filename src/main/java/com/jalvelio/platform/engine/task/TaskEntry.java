/*
 * Pairs a task with the TaskInfo of its run. The entry takes its identity from the task's id and
 * prints as the task's name, so two entries for the same task share one id.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.Identifiable;

class TaskEntry extends AbstractNoListenerIdentifiable implements Identifiable {

	private final Task task;
	private final TaskInfo taskInfo;

	public TaskEntry(Task task, TaskInfo taskInfo) {
		this.task = task;
		this.taskInfo = taskInfo;
	}

	@Override
	public String getId() {
		return this.task.getId();
	}

	public Task getTask() {
		return task;
	}

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	@Override
	public String toString() {
		return task.getName();
	}

}
