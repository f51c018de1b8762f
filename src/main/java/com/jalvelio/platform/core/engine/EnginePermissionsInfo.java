package com.jalvelio.platform.core.engine;

import java.io.Serializable;

/**
 * Immutable once built, because every field is final and there are no setters.
 */
public class EnginePermissionsInfo implements Serializable {

    /**
     * Kept as a String and not parsed here, so its format is whatever the producer supplies.
     */
    private final String expirationDate;
    /**
     * Boxed Long, so it may be null. The getter returns it unchanged.
     */
    private final Long maxMemory;
    private final boolean scheduleAllowed;
    /**
     * EngineService.startTask declares ParallelTasksNotAllowedException and
     * JobGroupNotAllowedException, matching this flag and the next.
     */
    private final boolean parallelTasksAllowed;
    private final boolean jobGroupAllowed;


    public EnginePermissionsInfo(String expirationDate, Long maxMemory, boolean scheduleAllowed,
                                 boolean parallelTasksAllowed, boolean jobGroupAllowed) {
        this.expirationDate = expirationDate;
        this.maxMemory = maxMemory;
        this.scheduleAllowed = scheduleAllowed;
        this.parallelTasksAllowed = parallelTasksAllowed;
        this.jobGroupAllowed = jobGroupAllowed;
    }


    /**
     * The date of license expiration.
     *
     * @return the date of expiration.
     */
    public String getExpirationDate() {
        return expirationDate;
    }


    /**
     * Max memory allowed in the server.
     *
     * @return max memory allowed.
     */
    public Long getMaxMemory() {
        return maxMemory;
    }


    /**
     * Indicates whether schedule tasks are allowed.
     *
     * @return true if schedule tasks are allowed. False otherwise.
     */
    public boolean isScheduleAllowed() {
        return scheduleAllowed;
    }


    /**
     * Indicates whether consecutive and parallel tasks running are allowed.
     *
     * @return true if more than one task can be executed in parallel.
     * False if just consecutive task execution, a following task is only executed when the previous one is finished.
     */
    public boolean isParallelTasksAllowed() {
        return parallelTasksAllowed;
    }


    /**
     * Indicates whether job group system is allowed.
     *
     * @return true if job group system is allowed.
     */
    public boolean isJobGroupAllowed() {
        return jobGroupAllowed;
    }
}
