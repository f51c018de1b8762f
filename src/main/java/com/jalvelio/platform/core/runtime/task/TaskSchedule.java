/*
 * Base class for a task's schedule. It links a model id and a task id to a master enabled flag and
 * seven weekday flags, and leaves the timing description and validation to subclasses. The id is
 * set once in the constructor, generated when none is given, and has no setter. getDaysDescription
 * builds the weekday suffix that subclass descriptions can append.
 */
package com.jalvelio.platform.core.runtime.task;

import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.RandomGuid;

import java.io.Serializable;

/**
 * Agendamento de execução de uma tarefa de um modelo, com os dias da semana em que a execução é
 * permitida.
 */
public abstract class TaskSchedule extends AbstractNoListenerIdentifiable implements Serializable {

    // The field names are the JSON keys of taskSchedules.json: Gson writes them as they are and
    // TaskScheduleDeserializer reads them back by name.
    private String id;
    private String modelId;
    private String taskId;
    /**
     * Master switch, held apart from the weekday flags, which keep their values while it is off.
     */
    private boolean enabled;
    /**
     * All weekday flags start false, so a new schedule allows no day until they are set, and
     * getDaysDescription reports that no day is selected.
     */
    private boolean mondayEnabled;
    private boolean tuesdayEnabled;
    private boolean wednesdayEnabled;
    private boolean thursdayEnabled;
    private boolean fridayEnabled;
    private boolean saturdayEnabled;
    private boolean sundayEnabled;

    /**
     * Passes null so that a fresh random id is generated.
     */
    public TaskSchedule() {
        this(null);
    }

    /**
     * A null id (a new schedule) gets a new one.
     */
    public TaskSchedule(String id) {
        // A non-null id is kept unchanged with no format check; only null leads to a new
        // RandomGuid.
        this.id = id != null ? id : new RandomGuid().toString();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMondayEnabled() {
        return mondayEnabled;
    }

    public void setMondayEnabled(boolean mondayEnabled) {
        this.mondayEnabled = mondayEnabled;
    }

    public boolean isTuesdayEnabled() {
        return tuesdayEnabled;
    }

    public void setTuesdayEnabled(boolean tuesdayEnabled) {
        this.tuesdayEnabled = tuesdayEnabled;
    }

    public boolean isWednesdayEnabled() {
        return wednesdayEnabled;
    }

    public void setWednesdayEnabled(boolean wednesdayEnabled) {
        this.wednesdayEnabled = wednesdayEnabled;
    }

    public boolean isThursdayEnabled() {
        return thursdayEnabled;
    }

    public void setThursdayEnabled(boolean thursdayEnabled) {
        this.thursdayEnabled = thursdayEnabled;
    }

    public boolean isFridayEnabled() {
        return fridayEnabled;
    }

    public void setFridayEnabled(boolean fridayEnabled) {
        this.fridayEnabled = fridayEnabled;
    }

    public boolean isSaturdayEnabled() {
        return saturdayEnabled;
    }

    public void setSaturdayEnabled(boolean saturdayEnabled) {
        this.saturdayEnabled = saturdayEnabled;
    }

    public boolean isSundayEnabled() {
        return sundayEnabled;
    }

    public void setSundayEnabled(boolean sundayEnabled) {
        this.sundayEnabled = sundayEnabled;
    }

    /**
     * Descrição do agendamento, mostrada ao usuário.
     */
    public abstract String getDescription();

    /**
     * @throws InvalidScheduleException com a mensagem a mostrar ao usuário.
     */
    public abstract void validate() throws InvalidScheduleException;

    /**
     * Descreve os dias habilitados; vazio quando todos os dias estão habilitados. Por exemplo,
     * " (Seg,Qua,Sex)".
     */
    protected String getDaysDescription() {
        // With all seven days enabled there is no restriction to show, so the suffix is left out
        // rather than every day being listed.
        if (mondayEnabled && tuesdayEnabled && wednesdayEnabled && thursdayEnabled
                && fridayEnabled && saturdayEnabled && sundayEnabled)
            return "";

        // Days are appended in a fixed Monday-to-Sunday order, each followed by a comma, whatever
        // order the flags were set in.
        StringBuilder daysDescription = new StringBuilder();
        if (mondayEnabled)
            daysDescription.append("Seg,");
        if (tuesdayEnabled)
            daysDescription.append("Ter,");
        if (wednesdayEnabled)
            daysDescription.append("Qua,");
        if (thursdayEnabled)
            daysDescription.append("Qui,");
        if (fridayEnabled)
            daysDescription.append("Sex,");
        if (saturdayEnabled)
            daysDescription.append("Sáb,");
        if (sundayEnabled)
            daysDescription.append("Dom,");

        // Empty only when every weekday flag is false.
        if (daysDescription.length() == 0)
            return " (nenhum dia selecionado)";

        // Drops the trailing comma; e.g. with Monday and Friday enabled the builder holds
        // "Seg,Sex," and the method returns " (Seg,Sex)".
        daysDescription.setLength(daysDescription.length() - 1);

        // The result starts with a space so it can be appended directly after a description.
        return " (" + daysDescription.toString() + ")";
    }
}
