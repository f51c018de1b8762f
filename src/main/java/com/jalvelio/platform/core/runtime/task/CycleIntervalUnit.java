package com.jalvelio.platform.core.runtime.task;

import com.jalvelio.platform.util.classfactory.ClassId;

/**
 *
 * Enum{@code CycleIntervalUnit} define, para agendamentos de tarefas
 * cíclicas, a unidades de tempo possíveis.
 *
 */
@ClassId("CycleIntervalUnit")
public enum CycleIntervalUnit {
    /**
     * Define o intervalo em minutos. Ex: "A cada 20 minutos".
     */
    MINUTES {
        @Override
        public String toString() {
            // Display text used by CycleTaskSchedule.getDescription. TaskScheduleDeserializer
            // parses the constant name with valueOf, not this text.
            return "minuto(s)";
        }
    },
    /**
     * Define o intervalo em horas. Ex: "A cada 2 horas".
     */
    HOURS {
        @Override
        public String toString() {
            return "hora(s)";
        }
    }
}
