package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.task.CycleTaskSchedule;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the task at a fixed rate of one interval, with the first run aligned to the next multiple
 * of the interval counted from midnight when the interval divides the day evenly.
 */
class CycleScheduler extends Scheduler<CycleTaskSchedule>
{
	private final static Logger logger = Logger.getLogger(CycleScheduler.class.getName());
	
	public CycleScheduler(String name, Task task, CycleTaskSchedule taskSchedule, TaskStarter taskStarter)
	{
		super(name, task, taskSchedule, taskStarter);
	}

	@Override
	public List<ScheduledFuture> schedule(ScheduledExecutorService schedulerService, SchedulerRunnable schedulerRunnable)
	{
		//Get the interval in milliseconds.
		long intervalInMillis = getIntervalInMillis();
		
		//Get the starting Date for running the tasks.
		Date nextStartTime = getNextStartTime();
		
		//Get the delay in milliseconds for initializing the cycle schedule.
		//We add 20 milliseconds to avoid the problem where the intended time 
		//of task initialization can be lower than the actual time when the scheduler 
		//thread can capture the current time and compute the initialDelay. This
		//ensures that the initialDelay is non-negative.
		long initialDelay = nextStartTime.getTime() - System.currentTimeMillis() + 20;
		
		//Schedule on schedulerExecutor.
		ScheduledFuture scheduledFuture = schedulerService.scheduleAtFixedRate
			(schedulerRunnable, initialDelay, intervalInMillis, TimeUnit.MILLISECONDS);
		
		logger.log(Level.FINE, "Scheduled ''{0}'' at fixed rate at ''{1}'' with interval of {2} milliseconds",
			new Object[]{getName(), nextStartTime, intervalInMillis}); 
		
		// Only one fixed-rate future is created, so cancelling this single entry stops the whole
		// cycle.
		return Collections.singletonList(scheduledFuture);
	}

	/**
	 * Computes the first start Date of the cycle, aligned to the schedule's interval:
	 * - HOURS: if the interval divides the 24 hours of a day, the next hour of the day that
	 *   is a multiple of the interval (at minute 0); otherwise the start of the next hour.
	 * - MINUTES: if the interval divides the 1440 minutes of a day, the next minute of the day
	 *   that is a multiple of the interval (at second 0); otherwise the start of the next minute.
	 * @return The start Date according to the rules described above.
	 */
	private Date getNextStartTime()
	{      
		// An interval of 0 makes the modulo checks below throw ArithmeticException before any
		// scheduling happens.
		int interval = getTaskSchedule().getIntervalValue();
		switch (getTaskSchedule().getIntervalUnit())
		{
			case MINUTES:
			{
				//Align to the multiples of the interval in the minutes of a day. 
				if ((24*60) % interval == 0)
				{
					//Get the current minute of the day (0-1439).
					Calendar calendar = Calendar.getInstance();
					int nowM = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
					// Example with interval 15 at 10:37: nowM = 637, 637 % 15 = 7, so deltaM = 8
					// and the start is 10:45. At exactly 10:45, deltaM = 15 and the start is
					// 11:00, never the current minute.
					int deltaM = interval - nowM % interval;
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					// Seconds and milliseconds are zeroed before adding, so the result lands on a
					// whole minute. Adding rolls past midnight: 23:50 with interval 15 gives
					// deltaM = 10 and a start of 00:00 the next day.
					calendar.add(Calendar.MINUTE, deltaM);
					return calendar.getTime();
				}
				else
				{
					//The interval is not a divisor of the minutes in a day,
					//so we just begin the scheduling at the next minute.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					calendar.add(Calendar.MINUTE, 1);
					return calendar.getTime();
				}
			}
			case HOURS:
			{
				//Convert the interval to a Set of multiple hours {h | h = interval*n, n:0...23}. 
				if (24 % interval == 0)
				{
					//Get the current hour (0-23).
					Calendar calendar = Calendar.getInstance();
					int nowH = calendar.get(Calendar.HOUR_OF_DAY);
					// Example with interval 6 at 14:20: 14 % 6 = 2, so deltaH = 4 and the start is
					// 18:00. At 22:xx, deltaH = 2 and the start is 00:00 the next day.
					int deltaH = interval - nowH % interval;
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					calendar.add(Calendar.HOUR_OF_DAY, deltaH);
					return calendar.getTime();
				}
				else
				{
					//The interval is not multiple of hours in a day,
					//so we just begin the scheduling at the next hour.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					calendar.add(Calendar.HOUR_OF_DAY, 1);
					return calendar.getTime();
				}
			}
			default:
			{
				throw new RuntimeException("Unsupported CycleIntervalUnit: " + getTaskSchedule().getIntervalUnit());
			}
		}
	}
	
	/**
	 * Converts the cycle interval defined for this object to milliseconds.
	 * @return The interval in milliseconds.
	 */
	private long getIntervalInMillis()
	{
		switch (getTaskSchedule().getIntervalUnit())
		{
			case HOURS:
			{
				// The 1000L literal forces long arithmetic, so large intervals do not overflow
				// int. For example, 2 hours gives 7,200,000 ms.
				return getTaskSchedule().getIntervalValue() * 1000L * 60 * 60;
			}
			case MINUTES:
			{
				return getTaskSchedule().getIntervalValue() * 1000L * 60;
			}
			default:
			{
				throw new RuntimeException("Unsupported CycleInvervalUnit: " + getTaskSchedule().getIntervalUnit().toString());
			}
		}
	}
}
