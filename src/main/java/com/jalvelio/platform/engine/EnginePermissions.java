/*
 * Read-only limits and feature flags, held by EngineConfiguration and exposed through
 * getPermissions.
 */
package com.jalvelio.platform.engine;

public interface EnginePermissions {
    String getExpirationDate();
    long getMaxMemory();
    boolean isScheduleAllowed();
    boolean isParallelTasksAllowed();
    boolean isJobGroupAllowed();
    int getMaxUsers();
}
