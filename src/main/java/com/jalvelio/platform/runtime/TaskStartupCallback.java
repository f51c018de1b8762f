/*
 * Hook called with a task runner when the task starts up.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.runtime.task.TaskRunner;

public interface TaskStartupCallback {

    /**
     * May throw CannotStartTaskException when registration fails.
     */
    void registerTaskStartup(TaskRunner taskRunner) throws CannotStartTaskException;

}
