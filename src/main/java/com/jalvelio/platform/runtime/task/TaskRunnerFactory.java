package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.ExecutionContext;

/**
 * Generates an Task wrapper that has all information needed to effectively execute the task.
 *
 */
public class TaskRunnerFactory {

    private TaskRunnerFactory() {
    }

    /**
     * Loads an implementation of TaskRunner based on the class of the task.
     *
     * @param <T> The Generic Type T
     * @param context The ExecutionContext for the task.
     * @param task The task description used to define the implementation of TaskRunner as well as it's context.
     * @return An Instantiated TaskRunner of type T.
     * @throws RuntimeException Any exception is wrapped around a runtime exception
     */
    public static <T extends TaskRunner> T newInstance(ExecutionContext context, Task task) throws RuntimeException {

        // The context is set before returning so getContext and getTaskInfo work on the new
        // runner.
        try {

            final T taskRunner;
            // The cast is unchecked. A result that is not a TaskRunner fails here and is wrapped.
            // A mismatch with the caller's T fails only at the caller.
            taskRunner = (T) ManagerFactory.newInstance(task);

            taskRunner.setContext(context);

            return taskRunner;

        } catch (Exception ex) {
            throw new RuntimeException("Erro ao carregar TaskRunner do nó '" + task + "'.", ex);
        }
    }
}
