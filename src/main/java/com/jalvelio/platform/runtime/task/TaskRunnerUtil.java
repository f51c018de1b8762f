/*
 * Precondition check that stops a task with a RuntimeException naming it when its model has no
 * storage defined.
 */
package com.jalvelio.platform.runtime.task;

public class TaskRunnerUtil {

	private TaskRunnerUtil() {
	}

	public static void checkActiveStorage(TaskRunner taskRunner) {

		if (taskRunner.getContext().getModel().getStorage() == null) {

			throw new RuntimeException("Para que a tarefa '" + taskRunner.getTask().getName() + "' seja executada é necessária a definição de um Armazenamento para o Modelo.");
		}		
	}

}
