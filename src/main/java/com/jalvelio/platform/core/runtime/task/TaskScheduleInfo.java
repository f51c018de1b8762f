/*
 * Immutable description of one task schedule: its own id, the model and task it belongs to (each
 * by id and name), a description, an enabled flag and an icon path. Every field is final and is
 * set once by the constructor. The getters return the values exactly as stored.
 */
package com.jalvelio.platform.core.runtime.task;

import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;

import java.io.Serializable;

/**
 * Informações de um agendamento de tarefa.
 * 
 */
public class TaskScheduleInfo extends AbstractNoListenerIdentifiable implements Serializable {

    private final String id;
    private final String modelId;
    private final String modelName;
    private final String taskId;
    private final String taskName;
    private final String description;
    private final boolean enabled;
    private final String iconPath;

    /**
     * No argument is checked. Nulls and empty strings are kept as given, so callers of the getters
     * must handle them.
     */
    public TaskScheduleInfo(String id, String modelId, String modelName, String taskId, String taskName, String description, boolean enabled, String iconPath) {
        this.id = id;
        this.modelId = modelId;
        this.modelName = modelName;
        this.taskId = taskId;
        this.taskName = taskName;

        this.description = description;
        this.enabled = enabled;
        this.iconPath = iconPath;
    }

    /**
     * Overrides the parent type's identifier, so the schedule's own id, not the task or model id,
     * identifies this object there.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIconPath() {
        return iconPath;
    }

}
