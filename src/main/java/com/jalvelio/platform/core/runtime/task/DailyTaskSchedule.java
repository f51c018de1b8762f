package com.jalvelio.platform.core.runtime.task;

import org.apache.commons.lang3.CharUtils;

/**
 *
 * A classe {@code DailyTaskSchedule} implementa um agendamento de tarefa para valores horários determinados
 * num período de um dia inteiro.
 *
 */
public class DailyTaskSchedule extends TaskSchedule {

    // Data members
    private String startTimes;

    /**
     * Construtor requerido por interface de acesso a dados ({@code DB Access}).
     */
    public DailyTaskSchedule() {
        super();
    }

    public DailyTaskSchedule(String id) {
        super(id);
    }
    
    public String getStartTimes() {
        return startTimes;
    }

    /**
     * Stores the value unchecked despite the throws clause. The character check happens only in
     * validate.
     */
    public void setStartTimes(String startTimes)
            throws InvalidScheduleException {
        this.startTimes = startTimes;
    }

    @Override
    public String getDescription() {
        // Example: "08:00, 14:30" gives "Diariamente às 08:00, 14:30h" followed by the day text.
        return "Diariamente às " + startTimes + "h" + getDaysDescription();
    }

    /**
     * Only the character set is checked, not the time format or ranges. A null startTimes throws
     * NullPointerException.
     */
    @Override
    public void validate()
            throws InvalidScheduleException {

        // Verifica string para horário de execução a procura de conteúdo inválido.
        for (int i = 0; i < startTimes.length(); i++) {

            // Caracter atualmente sendo analisado.
            Character c = startTimes.charAt(i);

            // Carateres validos são numéricos, dois pontos, vírgula ou espaço em branco.
            if (CharUtils.isAsciiNumeric(c) == false
                    && c != ':'
                    && c != ','
                    && c != ' ') {
                throw new InvalidScheduleException("Horário(s) de execução com valor inválido.");
            }
        }
    }
}
