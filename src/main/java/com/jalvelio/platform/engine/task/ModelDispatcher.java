package com.jalvelio.platform.engine.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.NoSuchTaskException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.CycleTaskSchedule;
import com.jalvelio.platform.core.runtime.task.DailyTaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleDeserializer;
import com.jalvelio.platform.engine.event.EventManager;
import com.jalvelio.platform.runtime.CannotStartTaskException;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.runtime.task.TaskRunnerFactory;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

/**
 * Owns the schedulers of one model, persisted in taskSchedules.json in the model directory. It
 * also tracks the running tasks of the model for conflict checks.
 */
class ModelDispatcher extends AbstractIdentifiable implements Identifiable
{
	private final static Logger logger = Logger.getLogger(ModelDispatcher.class.getName());

	private final ExecutionContext context;
	private final EventManager eventManager;
	private ExecutorService executorService;
	private ScheduledExecutorService schedulerService;
	private final TaskStarter threadStarter;
	private final File taskSchedulesFile;
	private final ListMap<Scheduler> schedulers;
	private ListMap<TaskSchedule> readOnlyTaskSchedulesCopy;
	private final ListMap<TaskEntry> runningTaskEntries;
	private final ListMap<TaskInfo> runningTaskInfosByTicket;
	private final ListMap<TaskInfo> rootRunningTaskInfos;
	private EnginePermissionsInfo permissionsInfo;
	private boolean opened;

	public ModelDispatcher(ExecutionContext context, ExecutorService executorService, 
		ScheduledExecutorService schedulerService, EventManager eventManager, EnginePermissionsInfo permissionsInfo)
	{
		this.context = context;
		this.executorService = executorService;
		this.schedulerService = schedulerService;
		this.eventManager = eventManager;
		this.permissionsInfo = permissionsInfo;
		// Scheduled runs go through startTask with a null TaskConfig, so they pass the same
		// permission and conflict checks as manual starts.
		this.threadStarter = new TaskStarter()
		{
			@Override
			public StartedTaskData start(Task task) throws JobGroupNotAllowedException, ParallelTasksNotAllowedException
			{
				return ModelDispatcher.this.startTask(task, null);
			}
		};
		runningTaskEntries = new ArrayListMap<>();
		runningTaskInfosByTicket = new ArrayListMap<>();
		taskSchedulesFile = new File(context.getModelDirectory(), "taskSchedules.json");
		schedulers = new ArrayListMap();
		rootRunningTaskInfos = new ArrayListMap();
		opened = false;
	}
	
	/**
	 * Loads the schedules file if it exists and builds a scheduler for each entry. Only entries
	 * that canSchedule allows are activated. Without a file, the dispatcher opens with no
	 * schedules.
	 */
	public synchronized void open()
	{
		boolean taskSchedulesRemoved = false;
		
		if (taskSchedulesFile.exists())
		{
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(TaskSchedule.class, new TaskScheduleDeserializer());
			Gson gson = gsonBuilder.setPrettyPrinting().create();
			Type listType = new TypeToken<ArrayList<TaskSchedule>>(){}.getType();

			try(FileReader fr = new FileReader(taskSchedulesFile))
			{
				ArrayList<TaskSchedule> allTaskSchedules = gson.fromJson(fr, listType);

				for (TaskSchedule taskSchedule : allTaskSchedules)
				{
					try
					{
						Scheduler scheduler = buildTaskScheduler(taskSchedule);
						schedulers.add(scheduler);
					}
					catch (NoSuchTaskException ex)
					{
						//Schedules that reference tasks missing from the model are dropped.
						//The taskSchedulesFile of this model will be saved later.
						taskSchedulesRemoved = true;
					}
				}
			}
			catch (IOException ex)
			{
				throw new RuntimeException("Error loading task schedules from file.", ex);
			}
			
			//Activate only the allowed schedulers.
			for (Scheduler scheduler : schedulers)
			{
				// Disabled or disallowed schedules stay in the list and in the file, but they are
				// never scheduled.
				if (canSchedule(scheduler.getTaskSchedule()))
				{
					scheduler.schedule(schedulerService);
				}
			}
		}

		//Update the readonly copy.
		rebuildReadOnlyTaskSchedulesCopy();

		//Save the file if it contains dangling references.
		if (taskSchedulesRemoved)
			saveTaskSchedulesFile();
				
		// This is set only after loading succeeds, so an exception above leaves the dispatcher
		// closed and every checkOpen call fails.
		opened = true;
	}
	
	private void checkOpen() throws IllegalStateException
	{
		if (!opened)
			throw new IllegalStateException("The ModelDispatcher is not opened.");
	}
	
	/**
	 * A new unmodifiable copy replaces the old one after every change, so getTaskSchedules can
	 * return it without holding the lock.
	 */
	private void rebuildReadOnlyTaskSchedulesCopy()
	{
		ListMap<TaskSchedule> taskSchedules = new ArrayListMap();
		for (Scheduler scheduler : schedulers)
		{
			taskSchedules.add(scheduler.getTaskSchedule());
		}
		readOnlyTaskSchedulesCopy = ListMaps.unmodifiableListMap(taskSchedules);
	}

	@Override
	public String getId()
	{
		return context.getId();
	}

	public ExecutionContext getContext()
	{
		return context;
	}

	public ListMap<TaskSchedule> getTaskSchedules()
	{
		checkOpen();
		return readOnlyTaskSchedulesCopy;
	}
	
	/**
	 * Writes readOnlyTaskSchedulesCopy rather than the live schedulers, so callers must rebuild
	 * that copy before saving.
	 */
	private void saveTaskSchedulesFile()
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		String json = gson.toJson(readOnlyTaskSchedulesCopy);
		try (FileWriter fw = new FileWriter(taskSchedulesFile))
		{
			fw.write(json);
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Error saving task schedules file.", ex);
		}
	}

	/**
	 * Throws NoSuchTaskException when the schedule's task id is not in the model registry. The
	 * name "model/task" is used in log messages.
	 */
	private Scheduler buildTaskScheduler(TaskSchedule taskSchedule) throws NoSuchTaskException
	{
		Task task = (Task)context.getModel().getNodeRegistry().getNode(taskSchedule.getTaskId());
		
		if (task == null)
			throw new NoSuchTaskException("A tarefa com id " + taskSchedule.getTaskId() + 
					" não existe no modelo '" + context.getModel().getName() + "'.");
			
		String schedulerName = context.getModel().getName() + "/" + task.getName();
		Scheduler scheduler;
		if (taskSchedule instanceof CycleTaskSchedule)
			scheduler = new CycleScheduler(schedulerName, task, (CycleTaskSchedule)taskSchedule, threadStarter);
		else if (taskSchedule instanceof DailyTaskSchedule)
			scheduler = new DailyScheduler(schedulerName, task, (DailyTaskSchedule)taskSchedule, threadStarter);
		else
			throw new RuntimeException("Unsupported TaskSchedule type: " + taskSchedule.getClass().getSimpleName());
		
		return scheduler;
	}

	public synchronized void saveTaskSchedule(TaskSchedule taskSchedule) throws NoSuchTaskException
	{
		checkOpen();
		
		//Cancel previous instance of the schedule.
		Scheduler scheduler = schedulers.getById(taskSchedule.getId());
		// A Scheduler can be scheduled only once, so an update always cancels the old instance and
		// builds a fresh one.
		if (scheduler != null)
			scheduler.cancel();
		
		//Create the new scheduler with the new settings.
		scheduler = buildTaskScheduler(taskSchedule);
		
		//Add the new scheduler to the list of the dispatcher.
		schedulers.add(scheduler);
		
		//Rebuild the readonly list with the updated schedulers.
		rebuildReadOnlyTaskSchedulesCopy();

		//Save the updated model file.
		saveTaskSchedulesFile();
		
		//Schedule the new scheduler if is enabled.
		if (canSchedule(taskSchedule))
		{
			scheduler.schedule(schedulerService);
		}
	}

	/**
	 * An unknown id returns false and leaves the file untouched.
	 */
	public synchronized boolean removeTaskSchedule(String taskScheduleId)
	{
		checkOpen();
		
		//Get the scheduler.
		Scheduler scheduler = schedulers.getById(taskScheduleId);

		if (scheduler != null)
		{
			//Cancel and remove the taskschedule.
			scheduler.cancel();
			schedulers.remove(scheduler);

			//Rebuild the readonly list with the updated schedulers.
			rebuildReadOnlyTaskSchedulesCopy();

			//Save the updated file.
			saveTaskSchedulesFile();

			return true;
		}
		return false; //The taskSchedule was not found.
	}
	
	/**
	 * Returns null for an unknown ticket and for tasks no longer RUNNING, even if their entry is
	 * not yet purged.
	 */
	public TaskInfo getRunningTaskInfo(String taskTicket)
	{
		checkOpen();
		TaskInfo taskInfo = runningTaskInfosByTicket.getById(taskTicket);
		if (taskInfo != null && taskInfo.getStatus() == EventStatus.RUNNING)
			return taskInfo;
		else
			return null;
	}
	
	/**
	 * JobGroupNotAllowedException and ParallelTasksNotAllowedException pass through unchanged, and
	 * every other failure is wrapped. If startup is rejected by a conflict, the future is null and
	 * the TaskInfo carries the error.
	 */
	public synchronized StartedTaskData startTask(Task task, TaskConfig taskConfig) 
		throws JobGroupNotAllowedException, ParallelTasksNotAllowedException
	{
		checkOpen();
		
		try
		{
			if (!context.getModel().isValid())
				throw new RuntimeException("O modelo '" + context.getModel().getName() + "' está inválido.");

			//Create the task runner for this task.
			TaskRunner taskRunner = TaskRunnerFactory.newInstance(context, task);

			//Configure the task runner if TaskConfig was provided.
			//For scheduled tasks, the Task Config will be null.
			if (taskConfig != null)
				taskRunner.setup(taskConfig);

			//Start and get task future.
			Future<TaskInfo> future = startTaskRunner(taskRunner);

			logger.fine("Task '" + task.getName() + "' started.");

			//Return the data.
			return new StartedTaskData(future, taskRunner.getTaskInfo());
		}
		catch (JobGroupNotAllowedException | ParallelTasksNotAllowedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Erro na inicialização da tarefa.", ex);
		}
	}

	/**
	 * Returns null when configureTaskRunnerStartup rejects the runner; the reason is then set on
	 * the runner.
	 */
	public synchronized Future<TaskInfo> startTaskRunner(TaskRunner taskRunner) 
		throws JobGroupNotAllowedException, ParallelTasksNotAllowedException
	{
		if (configureTaskRunnerStartup(taskRunner))
		{
			//Submit the task to the executor.
			Future<TaskInfo> future = executorService.submit(taskRunner);
			
			//If it is a root task (task without parents), and its status is still running 
			//(it can also be cancelled or have error), add to the root running task infos.
			if (taskRunner.getTaskInfo().getParent() == null &&
				taskRunner.getTaskInfo().getStatus() == EventStatus.RUNNING)
			{
				// Finished root tasks are purged first, so the list holds only tasks still
				// RUNNING. The status is read after submit because the runner may already have
				// ended.
				purgeCompletedRootRunningTaskInfos();
				rootRunningTaskInfos.add(taskRunner.getTaskInfo());
			}
			
			//Return the Future.
			return future;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Runs on the calling thread. Unlike startTaskRunner, it never adds to rootRunningTaskInfos,
	 * so such runs are not counted or cancelled by this dispatcher.
	 */
	public void runTaskRunner(TaskRunner taskRunner) 
		throws JobGroupNotAllowedException, ParallelTasksNotAllowedException
	{
		if (configureTaskRunnerStartup(taskRunner))
		{
			try
			{
				taskRunner.call();
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Permission failures are thrown to the caller. Conflicts instead mark the TaskInfo as ERROR,
	 * set the error on the runner and return false. A root TaskInfo is registered with the event
	 * manager before the conflict checks, so rejected starts remain visible with ERROR status.
	 */
	private synchronized boolean configureTaskRunnerStartup(TaskRunner taskRunner) 
		throws JobGroupNotAllowedException, ParallelTasksNotAllowedException
	{
		try
		{
			checkOpen();
			
			// Permission checks run before the status change, so a rejected runner's TaskInfo is
			// left unchanged.
			if (!permissionsInfo.isJobGroupAllowed() && taskRunner.getTask() instanceof JobGroup)
				throw new JobGroupNotAllowedException("Não é permitida a execução grupos de tarefas.");

			//Update the internal list of tasks with the new status.
			purgeCompletedEventInfos();

			//Block multiple parallel tasks if they are not allowed.
			if (!permissionsInfo.isParallelTasksAllowed() && !runningTaskEntries.isEmpty())
			{
				throw new ParallelTasksNotAllowedException("Não é permitida a execução de mais de uma tarefa em paralelo.");
			}

			//Get the TaskInfo and the Task.
			TaskInfo taskInfo = taskRunner.getTaskInfo();
			Task task = taskRunner.getTask();

			//Set the sate of taskInfo to running.
			taskInfo.setStatus(EventStatus.RUNNING);

			//Add the event info to the EventManager list if the event is a task 
			//launched manually by the user (not by other tasks).
			if (taskInfo.getParent() == null)
			{
				eventManager.registerEventInfo(taskInfo);
			}

			//Create the task entry with the Task and Task Info.
			TaskEntry taskEntry = new TaskEntry(task, taskInfo);

			//Check conditions to avoid concurrent modification in the tasks.
			// - A task can be launched only once.
			// - An exclusive task cannot run if another task is running.
			// - No task can run while an exclusive task is running.
			try
			{
				if (runningTaskEntries.containsId(taskEntry.getId()))
				{
					throw new CannotStartTaskException("A tarefa '" + task.getName() + "' já está em execução.");
				}
				else if (task.isExclusive() && !runningTaskEntries.isEmpty())
				{
					//Allow an exclusive task to be launched by its parent tasks.
					for (TaskEntry runningTaskEntry : runningTaskEntries)
					{
						// An exclusive task may start alongside running tasks only when every one
						// of them is its parent.
						if (!runningTaskEntry.getTaskInfo().isParentOf(taskInfo))
							throw new CannotStartTaskException("Esta tarefa só pode ser executada de forma exclusiva, no entanto existem outras tarefas em execução.");
					}
				}

				// Any running exclusive entry rejects the new task, children of that entry
				// included.
				for (TaskEntry runningTaskEntry : runningTaskEntries)
				{
					if (runningTaskEntry.getTask().isExclusive())
						throw new CannotStartTaskException("Esta tarefa não pode ser executada, pois a tarefa exclusiva '" 
							+ runningTaskEntry.getTask().getName() + "' está em execução.");
				}
			}
			catch (CannotStartTaskException ex)
			{
				//Mark the taskInfo as error.
				taskInfo.setStatus(EventStatus.ERROR);

				//Throw the exception.
				throw ex;
			}
			catch (Exception ex)
			{
				//Mark the taskInfo as error.
				taskInfo.setStatus(EventStatus.ERROR);

				//Throw the exception.
				throw new RuntimeException("Erro na inicialização da tarefa.", ex);
			}

			//Add the task entry and the task info to the running lists for conflict checks.
			runningTaskEntries.add(taskEntry);
			// Both lists are added to here and removed from together in purgeCompletedEventInfos.
			runningTaskInfosByTicket.add(taskInfo);

			return true;
		}
		catch (JobGroupNotAllowedException | ParallelTasksNotAllowedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			//The exception was caused by the task, so we deliver the data of the exception to the taskRunner object.
			taskRunner.setError(ex);
			// False tells startTaskRunner and runTaskRunner not to submit or call the runner.
			return false;
		}
	}

	/**
	 * Entries leave the running lists only here, when their status is no longer RUNNING; this runs
	 * before each startup check.
	 */
	private void purgeCompletedEventInfos()
	{
		Iterator<TaskEntry> taskEntriesIterator = runningTaskEntries.iterator();
		while (taskEntriesIterator.hasNext())
		{
			TaskEntry taskEntry = taskEntriesIterator.next();
			if (taskEntry.getTaskInfo().getStatus() != EventStatus.RUNNING)
			{
				taskEntriesIterator.remove();
				runningTaskInfosByTicket.removeById(taskEntry.getTaskInfo().getId());
			}
		}
	}

	private void purgeCompletedRootRunningTaskInfos()
	{
			Iterator<TaskInfo> itTaskInfos = rootRunningTaskInfos.iterator();
			while (itTaskInfos.hasNext())
			{
					TaskInfo taskInfo = itTaskInfos.next();
					if (taskInfo.getStatus() != EventStatus.RUNNING)
							itTaskInfos.remove();
			}
	}
	
	/**
	 * Cancels future runs but leaves running tasks alone. A second call does nothing.
	 */
	public synchronized void close()
	{
		if (opened)
		{
			//Cancel all schedulers.
			for (Scheduler scheduler : schedulers)
				scheduler.cancel();
			
			//Clear the shedulers set.
			schedulers.clear();
			
			opened = false;
		}
	}

	/**
	 * Counts only root tasks started through startTaskRunner that are still RUNNING.
	 */
	public synchronized int getRunningTasksCount()
	{
		purgeCompletedRootRunningTaskInfos();
		
		return rootRunningTaskInfos.size();
	}
	
	/**
	 * Only requests cancellation and does not wait for the tasks to stop.
	 */
	public synchronized void requestRunningTasksCancellation()
	{
		for (TaskInfo taskInfo : rootRunningTaskInfos)
		{
			taskInfo.requestCancel();
		}
	}
	
	/**
	 * Both the engine permission and the schedule's own enabled flag are required.
	 */
	private boolean canSchedule(TaskSchedule taskSchedule)
	{
		if (permissionsInfo.isScheduleAllowed() && taskSchedule.isEnabled())
			return true;
		else
			return false;
	}
}
