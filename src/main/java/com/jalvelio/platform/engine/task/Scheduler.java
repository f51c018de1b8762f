/*
 * Holds one task schedule with its task, name and starter, and turns it into executor jobs through
 * the subclass's abstract schedule method. The public schedule wraps these in a SchedulerRunnable
 * and keeps the returned futures so cancel can stop them; it can succeed only once per instance.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Generic class for managing task scheduling.
 */
abstract class Scheduler<T extends TaskSchedule> extends AbstractNoListenerIdentifiable
{
	private final String name;
	private final T taskSchedule;
	private final Task task;
	private final TaskStarter taskStarter;
	/**
	 * Stays null until schedule runs; cancel leaves it set, so a cancelled instance cannot be
	 * scheduled again.
	 */
	private List<ScheduledFuture> scheduledFutures;
	
	public Scheduler(String name, Task task, T taskSchedule, TaskStarter taskStarter)
	{
		this.name = name;
		this.task = task;
		this.taskSchedule = taskSchedule;
		this.taskStarter = taskStarter;
	}

	@Override
	public String getId()
	{
		return taskSchedule.getId();
	}

	public String getName()
	{
		return name;
	}

	public Task getTask()
	{
		return task;
	}

	public T getTaskSchedule()
	{
		return taskSchedule;
	}
	
	/**
	 * Passing false lets a run already in progress finish, so only later runs are stopped.
	 */
	public void cancel()
	{
		if (scheduledFutures != null)
		{
			for (ScheduledFuture scheduledFuture : scheduledFutures)
				scheduledFuture.cancel(false);
		}
	}
	
	public void schedule(ScheduledExecutorService schedulerService)
	{
		if (scheduledFutures != null)
			throw new IllegalStateException("The method schedule() was already called.");
		
		scheduledFutures = schedule(schedulerService, new SchedulerRunnable(name, task, taskSchedule, taskStarter));
	}
	
	public abstract List<ScheduledFuture> schedule(ScheduledExecutorService schedulerExecutor, SchedulerRunnable schedulerRunnable);
}
