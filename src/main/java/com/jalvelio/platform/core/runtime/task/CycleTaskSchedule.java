package com.jalvelio.platform.core.runtime.task;

/**
 *
 * A classe {@code CycleTaskSchedule} implementa um agendamento de tarefa de acordo com o intervalo de tempo desejado.
 *
 */
public class CycleTaskSchedule
        extends TaskSchedule {

    // Data members
    private int intervalValue;
    private CycleIntervalUnit intervalUnit;

    /**
     * Construtor requerido por interface de acesso a dados ({@code DB Access}).
     */
    public CycleTaskSchedule() {
        super();
    }
    
    public CycleTaskSchedule(String id) {
        super(id);
    }
    
    /**
     * Retorna o intervalo de tempo.
     *
     * @return the intervalValue
     */
    public int getIntervalValue() {
        return intervalValue;
    }

    /**
     * Configura o valor para o intervalo de tempo.
     *
     * @param intervalValue the intervalValue to set
     */
    public void setIntervalValue(int intervalValue) {
        this.intervalValue = intervalValue;
    }

    /**
     * Retorna a unidade de tempo para o intervalo.
     *
     * @return the intervalUnit
     */
    public CycleIntervalUnit getIntervalUnit() {
        return intervalUnit;
    }

    /**
     * Configura a unidade de tempo para o intervalo.
     *
     * @param intervalUnit the intervalUnit to set
     */
    public void setIntervalUnit(CycleIntervalUnit intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    @Override
    public String getDescription() {
        // Example: 20 with MINUTES gives "A cada 20 minuto(s)" followed by the day text. With no
        // unit set, this throws NullPointerException.
        return "A cada " + intervalValue + " " + intervalUnit.toString() + getDaysDescription();
    }

    /**
     * Checks run in order: positive value, then unit set, then the per-unit ceiling. The first
     * failure is thrown, so with both fields unset the value message is reported.
     */
    @Override
    public void validate() throws InvalidScheduleException {

        // Validando o valor do intervalo de tempo.
        if (intervalValue <= 0) {
            throw new InvalidScheduleException("O intervalo de tempo deve ser um número maior que 0.");
        }

        // Validando a unidade do tipo do intervalo de tempo.
        if (intervalUnit == null) {
            throw new InvalidScheduleException("A unidade do intervalo de tempo deve ser definida.");
        }

        // Efetua validacao de acordo com o tipo do intervalo.
        switch (intervalUnit) {

            case HOURS:
                // Both ceilings equal one day: 24 hours or 1440 minutes (24 × 60). The ceiling
                // itself is accepted, so 24 HOURS is valid.
                if (intervalValue > 24) {
                    throw new InvalidScheduleException("O intervalo de tempo não pode ser maior do que 24 horas.");
                }
                break;
            case MINUTES:
                if (intervalValue > 1440) {
                    throw new InvalidScheduleException("O intervalo de tempo não pode ser maior do que 1440 minutos.");
                }
                break;
            default:
                // Reached only if a constant is added to CycleIntervalUnit without a case here. It
                // is not an InvalidScheduleException.
                throw new RuntimeException("Unsupported CycleIntervalUnit:" + intervalUnit.toString());
        }
    }
}
