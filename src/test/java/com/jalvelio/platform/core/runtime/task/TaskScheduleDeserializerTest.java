/*
 * Round-trips a cycle schedule and a daily schedule through JSON. Plain Gson writes the concrete
 * objects as a list, and a Gson with TaskScheduleDeserializer registered for TaskSchedule reads
 * them back as the base type. Ids, the enabled flag, the task id and the generated descriptions
 * must match, in list order.
 */
package com.jalvelio.platform.core.runtime.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TaskScheduleDeserializerTest {

    /**
     * Written and read back as ModelDispatcher does with taskSchedules.json.
     */
    @Test
    void newScheduleRoundTripsThroughJson() throws Exception {
        // Even with a null constructor argument the schedule gets an id, and each schedule's id is
        // different, as asserted below.
        CycleTaskSchedule cycle = new CycleTaskSchedule(null);
        cycle.setIntervalValue(20);
        cycle.setIntervalUnit(CycleIntervalUnit.MINUTES);
        DailyTaskSchedule daily = new DailyTaskSchedule(null);
        daily.setStartTimes("08:00,14:30");
        for (TaskSchedule schedule : new TaskSchedule[]{cycle, daily}) {
            schedule.setModelId("m");
            schedule.setTaskId("t");
            schedule.setEnabled(true);
            schedule.setMondayEnabled(true);
            schedule.setFridayEnabled(true);
        }
        assertNotNull(cycle.getId());
        assertNotEquals(cycle.getId(), daily.getId());

        String json = new GsonBuilder().setPrettyPrinting().create().toJson(Arrays.asList(cycle, daily));
        // Writing needs no adapter, but reading a TaskSchedule list needs the deserializer to pick
        // each concrete class.
        Gson gson = new GsonBuilder().registerTypeAdapter(TaskSchedule.class, new TaskScheduleDeserializer()).create();
        List<TaskSchedule> read = gson.fromJson(json, new TypeToken<ArrayList<TaskSchedule>>(){}.getType());

        assertEquals(cycle.getId(), read.get(0).getId());
        assertEquals(cycle.getDescription(), read.get(0).getDescription());
        // The description combines the interval, its unit and the enabled weekdays, which here are
        // Monday and Friday.
        assertEquals("A cada 20 minuto(s) (Seg,Sex)", read.get(0).getDescription());
        assertEquals(daily.getId(), read.get(1).getId());
        assertEquals("Diariamente às 08:00,14:30h (Seg,Sex)", read.get(1).getDescription());
        assertTrue(read.get(1).isEnabled());
        assertEquals("t", read.get(1).getTaskId());
    }
}
