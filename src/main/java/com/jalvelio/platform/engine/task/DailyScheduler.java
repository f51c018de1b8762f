package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.task.DailyTaskSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates one fixed-rate schedule per configured start time, each repeating every 24 hours from
 * its first run.
 */
class DailyScheduler extends Scheduler<DailyTaskSchedule>
{
	private final static Logger logger = Logger.getLogger(DailyScheduler.class.getName());
	
	public DailyScheduler(String name, Task task, DailyTaskSchedule taskSchedule, TaskStarter taskStarter)
	{
		super(name, task, taskSchedule, taskStarter);
	}

	@Override
	public List<ScheduledFuture> schedule(ScheduledExecutorService schedulerService, SchedulerRunnable schedulerRunnable)
	{
		List<ScheduledFuture> scheduledFutures = new ArrayList<>();

		//Get the multiple hours and minutes of daily schedule (i.e. 8:00, 15:30).
		int[] startHours = getStartHours();
		// Both arrays come from the same startTimes string split on ",", so they have equal length
		// and the same order. Index i pairs hour i with minute i. For example, "8, 15:30" gives
		// hours {8, 15} and minutes {0, 30}.
		int[] startMinutes = getStartMinutes();

		for (int i = 0; i < startHours.length; i++)
		{
			//Get the hour and minute for this scheduling.
			int hour = startHours[i];
			int minute = startMinutes[i];
			
			//Set the calendar for the current day at specified hour and minute.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			//If the calendar is in the past, set for the next day.
			if (calendar.getTimeInMillis() < System.currentTimeMillis())
				calendar.add(Calendar.DAY_OF_MONTH, 1);

			//The interval is always one day in milliseconds (86400000 ms).
			long intervalInMillis = 1000 * 60 * 60 * 24;

			//Get the starting Date for running the tasks.
			Date nextStartTime = calendar.getTime();
			
			//Get the delay in milliseconds for initializing the cycle schedule.
			//We add 20 milliseconds to avoid the problem where the intended time 
			//of task initialization can be lower than the actual time when the scheduler 
			//thread can capture the current time and compute the initialDelay. This
			//ensures that the initialDelay is non-negative.
			long initialDelay = nextStartTime.getTime() - System.currentTimeMillis() + 20;

			//Schedule on schedulerExecutor.
			ScheduledFuture scheduledFuture = schedulerService.scheduleAtFixedRate(schedulerRunnable, initialDelay, intervalInMillis, TimeUnit.MILLISECONDS);

			logger.log(Level.FINE, "Scheduled ''{0}'' at fixed rate at ''{1}'' with interval of {2} milliseconds", 
				new Object[]{getName(), nextStartTime, intervalInMillis});

			// One future is returned per start time, so cancelling the scheduler stops every daily
			// slot.
			scheduledFutures.add(scheduledFuture);
		}

		return scheduledFutures;
	}
	
	private int[] getStartHours()
	{
		try
		{
			String[] startTimes = getTaskSchedule().getStartTimes().split(",");
			int[] startHours = new int[startTimes.length];
			for (int i = 0; i < startTimes.length; i++)
			{
				// Spaces around each entry are trimmed. Any parse failure, or a null startTimes,
				// is wrapped in the RuntimeException below.
				startHours[i] = Integer.parseInt(startTimes[i].split(":")[0].trim());
			}
			return startHours;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Formato invalido do startTimes.", ex);
		}
	}

	private int[] getStartMinutes()
	{
		try
		{
			String[] startTimes = getTaskSchedule().getStartTimes().split(",");
			int[] startMinutes = new int[startTimes.length];
			for (int i = 0; i < startTimes.length; i++)
			{
				String[] v = startTimes[i].split(":");
				if (v.length == 1) //only the hour is defined, minute defaults to 0.
					startMinutes[i] = 0;
				else
					startMinutes[i] = Integer.parseInt(v[1].trim());
			}
			return startMinutes;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Formato invalido do StartTime.", ex);
		}
	}
}
