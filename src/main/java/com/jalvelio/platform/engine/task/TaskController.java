/*
 * Keeps one ModelDispatcher per registered execution context and routes schedule, start, run and
 * cancel requests to the matching one by id. All dispatchers share one cached thread pool for task
 * work and one single-thread scheduler. Schedules registered as upgraded before their model's
 * context exists are held in a pending list. They are saved once a matching context registers. The
 * methods that walk or change the dispatcher list synchronize on it. close refuses while tasks
 * run, whereas halt cancels them and waits.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.NoSuchModelException;
import com.jalvelio.platform.core.engine.NoSuchTaskException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.engine.TaskNotRunningException;
import com.jalvelio.platform.core.engine.TasksAreRunningException;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.engine.event.EventManager;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("Convert2Diamond")
public final class TaskController {

	private static final Logger logger = Logger.getLogger(TaskController.class.getName());

	/*
	 * Executor para todas as tarefas.
	 */
	private final ExecutorService executorService;
	/**
	 * A single scheduler thread, so scheduled work submitted here runs one item at a time.
	 */
	private final ScheduledExecutorService schedulerService;

	/**
	 * Dispatchers keyed by id. The list is also the lock for registration, the search loops, close
	 * and halt.
	 */
	private final ListMap<ModelDispatcher> modelDispatchers = new ArrayListMap<ModelDispatcher>();
	private final EventManager eventManager;
	private final EnginePermissionsInfo permissionsInfo;
	/**
	 * Pending schedules that wait for their model's context. It is null when there are none and is
	 * set back to null once emptied.
	 */
	private ListMap<TaskSchedule> upgradedTaskSchedules;

	public TaskController(EventManager eventManager, EnginePermissionsInfo permissionsInfo) {
		this.eventManager = eventManager;
		// The cached pool creates threads as needed and reuses idle ones.
		this.executorService = Executors.newCachedThreadPool();
		this.schedulerService = Executors.newScheduledThreadPool(1);
		this.permissionsInfo = permissionsInfo;
	}

	public void registerContext(ExecutionContext context) {
		logger.log(Level.FINE, "Registering context for model ''{0}''", context.getModel().getName());
		try {
			synchronized (modelDispatchers) {
				// A second registration for the same context id is refused.
				ModelDispatcher modelDispatcher = modelDispatchers.getById(context.getId());
				if (modelDispatcher != null) {
					throw new RuntimeException("O contexto para o modelo '" + context.getModel().getName()
							+ "' já foi registrado.");
				}
				if (!context.getModel().isValid()) {
					throw new RuntimeException("O modelo '" + context.getModel().getName() + "' está inválido.");
				}
				// The dispatcher is opened before it is added, so a failed open leaves nothing
				// registered.
				modelDispatcher = new ModelDispatcher(context, executorService, schedulerService, eventManager,
						permissionsInfo);
				modelDispatcher.open();
				modelDispatchers.add(modelDispatcher);

				// Schedules for this model are first copied into a separate list, so the pending
				// list can shrink while the loop walks the copy.
				if (upgradedTaskSchedules != null) {
					List<TaskSchedule> contextUpgradedTaskSchedules = new ArrayList<TaskSchedule>();
					for (TaskSchedule upgradedTaskSchedule : upgradedTaskSchedules) {
						if (upgradedTaskSchedule.getModelId().equals(context.getModel().getId())) {
							contextUpgradedTaskSchedules.add(upgradedTaskSchedule);
						}
					}
					if (!contextUpgradedTaskSchedules.isEmpty()) {
						logger.info("Fazendo upgrade dos agendamentos do modelo '" + context.getModel().getName() + "'");
						for (TaskSchedule upgradedTaskSchedule : contextUpgradedTaskSchedules) {
							// saveTaskSchedule looks the dispatcher up again, which is why the add
							// above comes first. Each saved schedule is then dropped from the
							// pending list.
							saveTaskSchedule(upgradedTaskSchedule);
							upgradedTaskSchedules.remove(upgradedTaskSchedule);
						}
						logger.info(contextUpgradedTaskSchedules.size() + " agendamento(s) criado(s) para o modelo '"
								+ context.getModel().getName() + "'.");
						if (upgradedTaskSchedules.isEmpty()) {
							upgradedTaskSchedules = null;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			// Any failure, including the duplicate and invalid-model checks above, comes out as a
			// RuntimeException that carries the cause.
			throw new RuntimeException("Error registering context for model'" + context.getModel().getName() + "'.", ex);
		}
		logger.log(Level.FINE, "Context for model ''{0}'' registered.", context.getModel().getName());
	}

	public void unregisterContext(ExecutionContext context) throws NoSuchModelException, TasksAreRunningException {
		logger.log(Level.FINE, "Unregistering context for model ''{0}''", context.getModel().getName());
		synchronized (modelDispatchers) {
			ModelDispatcher modelDispatcher = getModelDispatcher(context.getId());
			// Under both the list lock and the dispatcher's own lock, it refuses while the
			// dispatcher reports any running task. Otherwise it closes the dispatcher and drops it
			// from the list.
			synchronized (modelDispatcher) {
				if (modelDispatcher.getRunningTasksCount() > 0) {
					throw new TasksAreRunningException("Context for model '" + context.getModel().getName()
							+ "' cannot be unregistered because there are running tasks.");
				}
				try {
					modelDispatcher.close();
					modelDispatchers.remove(modelDispatcher);
				}
				catch (Exception ex) {
					throw new RuntimeException(
							"Error unregistering context for model '" + context.getModel().getName() + "'.", ex);
				}
			}
		}

		logger.log(Level.FINE, "Context for model ''{0}'' unregistered.", context.getModel().getName());
	}

	public void close() throws TasksAreRunningException {
		logger.fine("Unregistering all model contexts");
		synchronized (modelDispatchers) {
			// Every dispatcher is checked before any is closed, so a refusal leaves all contexts
			// still registered.
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				if (modelDispatcher.getRunningTasksCount() > 0) {
					String msg = "Cannot unregister all model contexts because there are running tasks in model '"
							+ modelDispatcher.getContext().getModel().getName() + "'.";
					logger.warning(msg);
					throw new TasksAreRunningException(msg);
				}
			}
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				modelDispatcher.close();
			}
			modelDispatchers.clear();
			// After shutdown both executors reject new submissions.
			executorService.shutdown();
			schedulerService.shutdown();
		}
		logger.fine("All model contexts unregistered.");
	}

	public boolean isContextRegistered(ExecutionContext context) {
		return modelDispatchers.containsId(context.getId());
	}

	public ListMap<TaskSchedule> getTaskSchedules() {
		ListMap<TaskSchedule> taskSchedules = new ArrayListMap<TaskSchedule>();
		synchronized (modelDispatchers) {
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				// Builds a new list holding the schedules of every dispatcher. It is empty when
				// none is registered.
				taskSchedules.addAll(modelDispatcher.getTaskSchedules());
			}
		}
		return taskSchedules;
	}

	public TaskSchedule getTaskSchedule(String taskScheduleId) {
		synchronized (modelDispatchers) {
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				// Searches dispatcher by dispatcher. The first hit wins, and null means no
				// dispatcher knows the id.
				TaskSchedule taskSchedule = modelDispatcher.getTaskSchedules().getById(taskScheduleId);
				if (taskSchedule != null) {
					return taskSchedule;
				}
			}
		}
		return null;
	}

	public TaskScheduleInfo saveTaskSchedule(TaskSchedule taskSchedule)
			throws NoSuchModelException, NoSuchTaskException {
		ModelDispatcher modelDispatcher = getModelDispatcher(taskSchedule.getModelId());
		// Looking the task up first means an unknown task id raises NoSuchTaskException before
		// anything is saved.
		Task task = getTask(modelDispatcher, taskSchedule.getTaskId());
		modelDispatcher.saveTaskSchedule(taskSchedule);
		// The result combines the schedule's fields with the model and task ids and names and the
		// task's small icon path.
		return new TaskScheduleInfo(taskSchedule.getId(), modelDispatcher.getContext().getModel().getId(),
				modelDispatcher.getContext().getModel().getName(), task.getId(), task.getName(),
				taskSchedule.getDescription(), taskSchedule.isEnabled(), task.getIconPath(IconType.SMALL));
	}

	public boolean removeTaskSchedule(String taskScheduleId) {
		synchronized (modelDispatchers) {
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				// Stops at the first dispatcher that reports removing the schedule. It returns
				// false when none does.
				if (modelDispatcher.removeTaskSchedule(taskScheduleId)) {
					return true;
				}
			}
		}
		return false;
	}

	public TaskInfo startTask(String modelId, String taskId, TaskConfig taskConfig)
			throws NoSuchModelException, NoSuchTaskException, JobGroupNotAllowedException,
			ParallelTasksNotAllowedException {
		ModelDispatcher modelDispatcher = getModelDispatcher(modelId);
		Task task = getTask(modelDispatcher, taskId);
		// Job-group and parallel-run refusals come from the dispatcher's start. Only the TaskInfo
		// is returned, not the Future.
		StartedTaskData startedTaskData = modelDispatcher.startTask(task, taskConfig);
		return startedTaskData.getTaskInfo();
	}

	/**
	 * Inicia a tarefa para execução assíncrona.
	 */
	public Future<TaskInfo> startTaskRunner(TaskRunner taskRunner)
			throws JobGroupNotAllowedException, ParallelTasksNotAllowedException {
		try {
			// The dispatcher is found by the runner's context id. An unregistered context becomes
			// an unchecked exception.
			ModelDispatcher modelDispatcher = getModelDispatcher(taskRunner.getContext().getId());
			return modelDispatcher.startTaskRunner(taskRunner);
		}
		catch (NoSuchModelException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Executa a tarefa de forma síncrona.
	 */
	public void runTaskRunner(TaskRunner taskRunner)
			throws JobGroupNotAllowedException, ParallelTasksNotAllowedException {
		try {
			ModelDispatcher modelDispatcher = getModelDispatcher(taskRunner.getContext().getId());
			modelDispatcher.runTaskRunner(taskRunner);
		}
		catch (NoSuchModelException ex) {
			throw new RuntimeException(ex);
		}
	}

	public TaskInfo cancelTask(String taskTicket) throws TaskNotRunningException {
		synchronized (modelDispatchers) {
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				TaskInfo taskInfo = modelDispatcher.getRunningTaskInfo(taskTicket);
				if (taskInfo != null) {
					// Cancellation is only requested, so the returned TaskInfo may still belong to
					// a running task.
					taskInfo.requestCancel();
					return taskInfo;
				}
			}
		}
		throw new TaskNotRunningException("A tarefa com ticket " + taskTicket + " não está em execução.");
	}

	public TaskInfo cancelTask(String modelId, String taskTicket)
			throws NoSuchModelException, TaskNotRunningException {
		// Works like the ticket-only variant but searches just this model's dispatcher, failing
		// with NoSuchModelException if that model is not registered.
		ModelDispatcher modelDispatcher = getModelDispatcher(modelId);
		TaskInfo taskInfo = modelDispatcher.getRunningTaskInfo(taskTicket);
		if (taskInfo != null) {
			taskInfo.requestCancel();
			return taskInfo;
		}
		throw new TaskNotRunningException("A tarefa com ticket " + taskTicket + " não está em execução.");
	}

	public void halt() {
		logger.info("Halting");

		synchronized (modelDispatchers) {
			int totalRunningTasksCount = 0;
			// Each pass asks every dispatcher to cancel, then sums the running counts. With 3
			// still running it logs, sleeps 100 ms and repeats, ending only when the sum reaches
			// 0. The list lock is held throughout.
			do {
				for (ModelDispatcher modelDispatcher : modelDispatchers) {
					modelDispatcher.requestRunningTasksCancellation();
				}
				totalRunningTasksCount = 0;
				for (ModelDispatcher modelDispatcher : modelDispatchers) {
					totalRunningTasksCount += modelDispatcher.getRunningTasksCount();
				}
				if (totalRunningTasksCount > 0) {
					logger.info("Waiting for " + totalRunningTasksCount + " tasks to finish.");
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException ex) {
						// An interrupted sleep is logged and the waiting continues.
						logger.warning("Sleep interrupted.");
						ex.printStackTrace();
					}
				}
			} while (totalRunningTasksCount > 0);
			for (ModelDispatcher modelDispatcher : modelDispatchers) {
				modelDispatcher.close();
			}
			modelDispatchers.clear();
			schedulerService.shutdown();
		}
		logger.info("Halted.");
	}

	private ModelDispatcher getModelDispatcher(String modelId) throws NoSuchModelException {
		// An id with no dispatcher raises NoSuchModelException.
		ModelDispatcher modelDispatcher = modelDispatchers.getById(modelId);
		if (modelDispatcher == null) {
			throw new NoSuchModelException("O modelo com id " + modelId + " não está registrado.");
		}
		return modelDispatcher;
	}

	private Task getTask(ModelDispatcher modelDispatcher, String taskId) throws NoSuchTaskException {
		Model model = modelDispatcher.getContext().getModel();
		// The node is cast to Task, so a node of another type under this id throws
		// ClassCastException. A missing node gives NoSuchTaskException.
		Task task = (Task) model.getNodeRegistry().getNode(taskId);
		if (task == null) {
			throw new NoSuchTaskException(
					"A tarefa com id " + taskId + " não existe no modelo '" + model.getName() + "'.");
		}
		return task;
	}

    public void registerUpgradedTaskSchedule(TaskSchedule upgradedTaskSchedule) {
        // The pending list is created on the first upgraded schedule, and registerContext consumes
        // it later.
        if (upgradedTaskSchedules == null) {
            upgradedTaskSchedules = new ArrayListMap<TaskSchedule>();
        }
        upgradedTaskSchedules.add(upgradedTaskSchedule);
    }

}
