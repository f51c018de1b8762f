/*
 * Pairs the Future of an asynchronous task run with that run's TaskInfo, so a caller can wait on
 * the run or read its details.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.runtime.task.TaskInfo;

import java.util.concurrent.Future;

class StartedTaskData {

	private final Future<TaskInfo> future;
	private final TaskInfo taskInfo;

	public StartedTaskData(Future<TaskInfo> future, TaskInfo taskInfo) {
		this.future = future;
		this.taskInfo = taskInfo;
	}

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	public Future<TaskInfo> getFuture() {
		return future;
	}

}
