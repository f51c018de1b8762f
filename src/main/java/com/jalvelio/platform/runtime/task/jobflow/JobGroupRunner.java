/*
 * Runs the jobs of a job group as child task runners, either one after another or all at once, and
 * reduces their outcomes to one status and message on the group's own task info. Setting the
 * context builds one runner per job through TaskRunnerFactory and registers each child's task info
 * under the group's. executeTask then picks the sequential or parallel path from the group's flag.
 * Both paths count child statuses and pass the counts to getEndStatusAndMessage, so the final
 * status follows the same precedence either way.
 */
package com.jalvelio.platform.runtime.task.jobflow;

import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.NoSuchModelException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.task.jobflow.Job;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.runtime.task.TaskRunnerFactory;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "JobGroup", type = "Manager")
public class JobGroupRunner extends TaskRunner<JobGroup> {

    private static final Logger logger = Logger.getLogger(JobGroupRunner.class.getName());

    /**
     * Stays null until setContext builds it, so setContext must run before executeTask; the order
     * matches the jobs returned by getJobs.
     */
    private List<TaskRunner> taskRunners = null;

    public JobGroup getJobGroup() {
        return getTask();
    }

    @Override
    public void setNode(final JobGroup task) {
        super.setNode(task);
    }

    @Override
    public void setContext(final ExecutionContext context) {
        super.setContext(context);
        // The list is rebuilt on every setContext call, and initChildTaskRunners reads
        // getJobGroup() and getContext(), so the job group must already be available when the
        // context is set.
        taskRunners = new ArrayList<>();
        initChildTaskRunners();
    }

    private void initChildTaskRunners() throws RuntimeException {
        for (Job job : getJobGroup().getJobs()) {
            TaskRunner taskRunner = TaskRunnerFactory
                    .newInstance(getContext(), job);
            // Linking the child's task info under the group's lets the group's task info expose
            // each job's progress and status.
            getTaskInfo().addChildTaskInfo(taskRunner.getTaskInfo());
            taskRunners.add(taskRunner);
        }
    }

    @Override
    public void executeTask() throws Exception {
        // The flag only selects the execution path; both paths end by setting the group status
        // themselves.
        if (getJobGroup().isParallelExecution())
            runParallel();
        else
            runSequential();
    }

    private void runSequential() throws NoSuchModelException, JobGroupNotAllowedException, ParallelTasksNotAllowedException {
        getTaskInfo().setStatusText("Inicializando");

        // Statuses other than these four are counted nowhere, so a child ending in any other
        // status affects only the log.
        int errorCount = 0;
        int warningCount = 0;
        int successCount = 0;
        int canceledCount = 0;

        JobGroup.JobErrorPolicy errorPolicy = getJobGroup().getErrorPolicy();

        for (TaskRunner taskRunner : taskRunners) {
            // Cancellation is checked only before starting each child; a child already running is
            // not interrupted here.
            if (getTaskInfo().isCancelRequested()) {
                getTaskInfo().addLog("Cancelado.");
                break;
            }

            TaskInfo currentTaskInfo = taskRunner.getTaskInfo();

            String msg;
            msg = "Executando '" + currentTaskInfo.getName() + "'";
            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);

            // The child's status is read as soon as runTaskRunner returns, so the counts assume
            // the child has finished by then.
            getContext().runTaskRunner(taskRunner);

            msg = "Execução de '" + currentTaskInfo.getName() + "' terminada com status '" + currentTaskInfo.getStatus().toString() + "'.";
            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);

            EventStatus taskStatus = currentTaskInfo.getStatus();

            if (taskStatus == EventStatus.ERROR) {
                errorCount++;

                // Under STOP the loop ends at the first error and later children never run, e.g.
                // three jobs with the second failing give success=1, error=1 and the third is not
                // counted.
                if (errorPolicy == JobGroup.JobErrorPolicy.STOP)
                    break;
            } else if (taskStatus == EventStatus.WARNING) {
                warningCount++;
            } else if (taskStatus == EventStatus.SUCCESS) {
                successCount++;
            } else if (taskStatus == EventStatus.CANCELED) {
                canceledCount++;
            }
        }

        // totalCount can exceed the sum of the counts when the loop broke early on cancellation or
        // STOP.
        EndStatusAndMessage result = getEndStatusAndMessage(taskRunners.size(), successCount, warningCount, errorCount, canceledCount, errorPolicy);

        getTaskInfo().setStatusText(result.message);
        getTaskInfo().addLog(result.message);
        getTaskInfo().setStatus(result.status);
    }

    /**
     * Plain holder so getEndStatusAndMessage can return status and message together.
     */
    private class EndStatusAndMessage {
        public String message;
        public EventStatus status;
    }

    // Errors take precedence over warnings, warnings over cancellations.
    private EndStatusAndMessage getEndStatusAndMessage(int totalCount, int successCount, int warningCount, int errorCount, int canceledCount, JobGroup.JobErrorPolicy errorPolicy) {
        // Example: success=2, warning=1, canceled=1 gives WARNING; zero children leave every count
        // at 0 and give SUCCESS.
        EndStatusAndMessage result = new EndStatusAndMessage();

        if (errorCount > 0) {
            result.status = EventStatus.ERROR;

            // The policy is consulted only when errors occurred; a policy other than STOP or
            // CONTINUE throws, and a null policy makes the switch throw NullPointerException.
            switch (errorPolicy) {
                case STOP:
                    result.message = "Processamento interrompido devido ao erro ocorrido.";
                    break;
                case CONTINUE:
                    result.message = "Processamento terminado com erro(s) ocorrido(s).";
                    break;
                default:
                    throw new RuntimeException("Unsupported JobErrorPolicy: " + errorPolicy.toString());
            }
        } else {
            if (warningCount > 0) {
                result.status = EventStatus.WARNING;
                result.message = "Processamento terminado com alerta.";
            } else if (canceledCount > 0) {
                result.status = EventStatus.CANCELED;
                result.message = "Processamento cancelado.";
            } else {
                result.message = "Processamento terminado com sucesso.";
                result.status = EventStatus.SUCCESS;
            }
        }

        return result;
    }

    private void runParallel() throws NoSuchModelException, JobGroupNotAllowedException, ParallelTasksNotAllowedException {
        getTaskInfo().setStatusText("Inicializando");

        String msg;
        List<Future<TaskInfo>> futures = new ArrayList<>();

        // All children are started before any result is collected, and this path never checks for
        // a cancel request.
        for (TaskRunner taskRunner : taskRunners) {
            TaskInfo currentTaskInfo = taskRunner.getTaskInfo();

            msg = "Executando '" + currentTaskInfo.getName() + "'";
            getTaskInfo().setStatusText(msg);
            getTaskInfo().addLog(msg);

            Future<TaskInfo> future = getContext().startTaskRunner(taskRunner);
            futures.add(future);
        }

        int successCount = 0;
        int warningCount = 0;
        int errorCount = 0;
        int canceledCount = 0;

        try {
            // Poll the running tasks until every one of them has finished.
            while (!futures.isEmpty()) {
                // A fresh iterator each pass revisits only the futures still pending.
                Iterator<Future<TaskInfo>> itFutures = futures.iterator();

                while (itFutures.hasNext()) {
                    Future<TaskInfo> future = itFutures.next();

                    try {
                        // The two-second bound keeps one slow job from hiding the others: with the
                        // first job running ten seconds, each pass waits up to two seconds on it,
                        // then moves on to check the rest.
                        TaskInfo taskInfo = future.get(2, TimeUnit.SECONDS);

                        switch (taskInfo.getStatus()) {
                            case CANCELED:
                                canceledCount++;
                                break;
                            case ERROR:
                                errorCount++;
                                break;
                            case SUCCESS:
                                successCount++;
                                break;
                            case WARNING:
                                warningCount++;
                                break;
                        }

                        msg = "Execução de '" + taskInfo.getName() + "' terminada com status '" + taskInfo.getStatus().toString() + "'.";
                        getTaskInfo().setStatusText(msg);
                        getTaskInfo().addLog(msg);

                        // Removing through the iterator avoids ConcurrentModificationException
                        // while the list is being walked.
                        itFutures.remove();
                    } catch (TimeoutException ex) {
                    } catch (ExecutionException ex) {
                        // A job that threw is counted as an error even though no status was read
                        // from it.
                        errorCount++;
                        logger.log(Level.WARNING, "JobGroupRunner '" + getJobGroup().getName() + "': job ended with an exception.", ex);
                        itFutures.remove();
                    }
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt abandons the polling; futures still pending stay uncounted, but the
            // final status is still computed from the counts so far.
            logger.log(Level.INFO, "JobGroupRunner '" + getJobGroup().getName() + "' was interrupted.");
        }

        // The error policy here only picks the final message; siblings keep running after an
        // error.
        EndStatusAndMessage result = getEndStatusAndMessage(taskRunners.size(), successCount, warningCount, errorCount, canceledCount, getJobGroup().getErrorPolicy());

        getTaskInfo().setStatusText(result.message);
        getTaskInfo().addLog(result.message);
        getTaskInfo().setStatus(result.status);
    }

}
