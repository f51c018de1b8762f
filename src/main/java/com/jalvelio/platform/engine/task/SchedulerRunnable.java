/*
 * Starts a task each time it runs, but only on weekdays the schedule enables and only once the run
 * it last started has finished. The TaskStarter does the actual start and returns a Future, which
 * is kept between runs so that overlapping runs are skipped.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;

import java.util.Calendar;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

class SchedulerRunnable implements Runnable {

	private static final Logger logger = Logger.getLogger(SchedulerRunnable.class.getName());

	private final String name;
	private final Task task;
	private final TaskSchedule taskSchedule;
	private final TaskStarter taskStarter;

	/**
	 * Future of the last run this object started. It is null until the first start.
	 */
	private Future<TaskInfo> future;

	public SchedulerRunnable(String name, Task task, TaskSchedule taskSchedule, TaskStarter taskStarter) {
		this.name = name;
		this.task = task;
		this.taskSchedule = taskSchedule;
		this.taskStarter = taskStarter;
		this.future = null;
	}

	@Override
	public final void run() {
		try {
			if (isTodayEnabled()) {
				// Only start a new run when the previous one has finished
				if ((future == null) || (future.isDone())) {
					StartedTaskData startedTaskData = taskStarter.start(task);
					future = startedTaskData.getFuture();
				}
			}
		}
		catch (Exception ex) {
			// Exceptions from the starter and from the day check are logged here rather than
			// thrown out of run.
			logger.log(Level.SEVERE, "Error starting thread - " + this.name, ex);
		}
	}

	private boolean isTodayEnabled() {
		// Uses the default time zone and locale. On a Wednesday, DAY_OF_WEEK gives
		// Calendar.WEDNESDAY, and the answer is taskSchedule.isWednesdayEnabled().
		Calendar calendar = Calendar.getInstance();
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				return taskSchedule.isSundayEnabled();
			case Calendar.MONDAY:
				return taskSchedule.isMondayEnabled();
			case Calendar.TUESDAY:
				return taskSchedule.isTuesdayEnabled();
			case Calendar.WEDNESDAY:
				return taskSchedule.isWednesdayEnabled();
			case Calendar.THURSDAY:
				return taskSchedule.isThursdayEnabled();
			case Calendar.FRIDAY:
				return taskSchedule.isFridayEnabled();
			case Calendar.SATURDAY:
				return taskSchedule.isSaturdayEnabled();
		}
		// Only reached for a value outside the seven Calendar day constants.
		throw new RuntimeException("Unsupported DAY_OF_WEEK: " + calendar.get(Calendar.DAY_OF_WEEK));
	}

}
