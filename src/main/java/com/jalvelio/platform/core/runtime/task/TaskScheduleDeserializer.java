/*
 * Builds a DailyTaskSchedule or CycleTaskSchedule from a JSON object, picking the subtype by which
 * keys are present, then fills the fields both subtypes share.
 */
package com.jalvelio.platform.core.runtime.task;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Classe {@code TaskScheduleDeserializer} define a desserialização de uma TaskSchedule a partir de um objeto no
 * formato JSON.
 */
public class TaskScheduleDeserializer
implements JsonDeserializer<TaskSchedule> {
    
    
    @Override
    public TaskSchedule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException { 
     
        TaskSchedule schedule;
        
        // Input must be a JSON object or the cast throws ClassCastException; a missing required
        // key makes get return null, so the following getAs call throws NullPointerException.
        JsonObject jsonObject =  (JsonObject) json;
        
        String scheduleId = jsonObject.get("id").getAsString();

        // startTimes is tested first, so an object carrying both startTimes and intervalValue
        // becomes a daily schedule.
        if (jsonObject.has("startTimes")) {

            DailyTaskSchedule daily = new DailyTaskSchedule(scheduleId);

            daily.setStartTimes(jsonObject.get("startTimes").getAsString());
            schedule = daily;
            
        } else if (jsonObject.has("intervalValue")) {
            CycleTaskSchedule cycleSchedule = new CycleTaskSchedule(scheduleId);

            cycleSchedule.setIntervalValue(jsonObject.get("intervalValue").getAsInt());
            // valueOf expects the constant name, such as "HOURS", not the toString text "hora(s)";
            // any other name throws IllegalArgumentException. For intervalValue 20 and
            // intervalUnit "MINUTES" the schedule reads every 20 minutes.
            cycleSchedule.setIntervalUnit(CycleIntervalUnit.valueOf(jsonObject.get("intervalUnit").getAsString()));

            schedule = cycleSchedule;
        } else {
            throw new RuntimeException("Unsupported json value.");
        }
        
        // Model id, task id, the seven day flags and enabled are read for both subtypes, and each
        // key is required.
        schedule.setModelId(jsonObject.get("modelId").getAsString());
        schedule.setTaskId(jsonObject.get("taskId").getAsString());

        // Carrega informações de dias da semana.
        schedule.setMondayEnabled(jsonObject.get("mondayEnabled").getAsBoolean());
        schedule.setTuesdayEnabled(jsonObject.get("tuesdayEnabled").getAsBoolean());
        schedule.setWednesdayEnabled(jsonObject.get("wednesdayEnabled").getAsBoolean());
        schedule.setThursdayEnabled(jsonObject.get("thursdayEnabled").getAsBoolean());
        schedule.setFridayEnabled(jsonObject.get("fridayEnabled").getAsBoolean());
        schedule.setSaturdayEnabled(jsonObject.get("saturdayEnabled").getAsBoolean());
        schedule.setSundayEnabled(jsonObject.get("sundayEnabled").getAsBoolean());

        // Flag de habilitação (referete ao evento) do objeto.
        schedule.setEnabled(jsonObject.get("enabled").getAsBoolean());
               
        return schedule;
    }
    
}
