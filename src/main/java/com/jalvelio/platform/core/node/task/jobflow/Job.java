package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.node.task.Task;

/**
 * Nó que representa uma tarefa a ser executada.
 *
 */
public interface Job extends Task {
}
