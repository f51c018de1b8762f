package com.jalvelio.platform.core.runtime.task;

/**
 * Interface utilizada para definir a configuração base de uma tarefa.
 */
public interface TaskConfig {
}
