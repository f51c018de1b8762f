package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.core.runtime.task.CycleIntervalUnit;
import com.jalvelio.platform.core.runtime.task.CycleTaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Nó que representa uma tarefa de execução periódica em intervalos fixos de minutos ou horas.
 *
 */
@ClassId("CycleSchedule")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Schedule_16x16.gif")
public final class CycleSchedule extends AbstractSchedule implements Schedule {
    /**
     * getPossiblePropertyValues compares against the literal "intervalUnit", which has to stay
     * equal to PROP_INTERVAL_UNIT.
     */
    public static final String PROP_INTERVAL_VALUE = "intervalValue";

    public static final String PROP_INTERVAL_UNIT = "intervalUnit";

    /**
     * Indica o tempo de execução expresso em valor do intervalo {@link #intervalUnit}.
     */
    private int intervalValue;

    /**
     * Indica a unidade do intervalo de tempo.
     *
     */
    private CycleIntervalUnit intervalUnit;

    /**
     * Inicializa as propriedades deste nó.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The defaults are 10 and HOURS, so a new schedule runs every ten hours.
        prop = new Property(PROP_INTERVAL_VALUE, PropertyType.NUMBER, 10) {
            @Override
            protected Object doGetValue() {
                return intervalValue;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Unboxing the Integer means a null value throws NullPointerException.
                intervalValue = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("CycleSchedule.PROP_INTERVAL_VALUE"));
        getProperties().add(prop);

        prop = new Property(PROP_INTERVAL_UNIT, PropertyType.ENUMERATION, CycleIntervalUnit.HOURS) {
            @Override
            protected Object doGetValue() {
                return intervalUnit;
            }

            @Override
            protected void doSetValue(Object newValue) {
                intervalUnit = (CycleIntervalUnit) newValue;
            }
        };
        prop.setName(CoreBundle.getString("CycleSchedule.PROP_INTERVAL_UNIT"));
        getProperties().add(prop);
    }

    //
    // Métodos de Schedule
    //

    /**
     * Obtém o nome do nó.
     *
     * @return o nome do nó
     */
    @Override
    public String getName() {
        return getDescription();
    }

    /**
     * Obtém a unidade do intervalo de tempo.
     *
     * @return a unidade do intervalo de tempo
     */
    public CycleIntervalUnit getIntervalUnit() {
        return intervalUnit;
    }

    /**
     * Obtém o tempo de execução expresso em valor do intervalo {@link #getIntervalUnit()}.
     *
     * @return o tempo de execução expresso em valor do intervalo
     */
    public int getIntervalValue() {
        return intervalValue;
    }

    /**
     * Especifica a unidade do intervalo de tempo.
     *
     * @param intervalUnit a unidade do intervalo de tempo
     */
    public void setIntervalUnit(CycleIntervalUnit intervalUnit) {
        getProperties().getById(PROP_INTERVAL_UNIT).setValue(intervalUnit);
    }

    /**
     * Obtém o tempo, em milisegundos, entre execuções da tarefa.
     *
     * @return o tempo, em milisegundos, entre execuções da tarefa.
     */
    public long getIntervalInMillis() {
        // A null intervalUnit makes the switch throw NullPointerException. Any unit other than
        // MINUTES or HOURS reaches the default branch and throws.
        switch (intervalUnit) {
            case MINUTES:
                // The 1000L literal makes the arithmetic long, so large values do not overflow
                // int. For example, 10 minutes gives 600000 ms and 10 hours gives 36000000 ms.
                return intervalValue * 1000L * 60;
            case HOURS:
                return intervalValue * 1000L * 60 * 60;
            default:
                throw new RuntimeException("Unsupported CycleInvervalUnit: " + intervalUnit.toString());
        }
    }

    /**
     * Especifica o tempo de execução expresso em valor do intervalo {@link #getIntervalUnit()}
     *
     * @param intervalValue o tempo de execução expresso em valor do intervalo
     */
    public void setIntervalValue(int intervalValue) {
        getProperties().getById(PROP_INTERVAL_VALUE).setValue(intervalValue);
    }

    //
    // Métodos de NodeProperties
    //

    /**
     * Retorna a lista de valores possíveis para uma determinada propriedade. Esses valores são usados para mostrar uma
     * caixa de seleção para que o usuário possa definir o valor da propriedade.
     *
     * @param propertyId o id da propriedade
     * @return a lista de valores possíveis mostrada na caixa de combo
     */
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals("intervalUnit"))
            return getPossibleIntervalUnitValues();

        return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Retorna a lista de valores possíveis para a propriedade {@link #getIntervalUnit() intervalUnit}: todos os valores
     * de {@link CycleIntervalUnit}.
     *
     * @return a lista de valores possíveis
     */
    public List getPossibleIntervalUnitValues() {
        // Offers every CycleIntervalUnit constant in declaration order, as a list callers cannot
        // modify.
        return Collections.unmodifiableList(Arrays.asList(CycleIntervalUnit.values()));
    }

    //
    // Métodos de DocumentedNode
    //

    /**
     * Obtém a descrição deste nó.
     *
     * @return a descrição do nó
     */
    @Override
    public String getDescription() {
        // Also used as the node name; a null intervalUnit makes this throw.
        return CoreBundle.getString("CycleSchedule.Description", intervalValue, intervalUnit.toString(), getDaysDescription());
    }

    @Override
    public TaskSchedule getNewTaskSchedule() {
        // Copies the current values into a new runtime schedule. Later edits to this node do not
        // reach schedules that were already built.
        CycleTaskSchedule cycleTaskSchedule =  new CycleTaskSchedule(getId());

        cycleTaskSchedule.setIntervalValue(intervalValue);
        cycleTaskSchedule.setIntervalUnit(intervalUnit);

        cycleTaskSchedule.setMondayEnabled(isMondayEnabled());
        cycleTaskSchedule.setTuesdayEnabled(isTuesdayEnabled());
        cycleTaskSchedule.setWednesdayEnabled(isWednesdayEnabled());
        cycleTaskSchedule.setThursdayEnabled(isThursdayEnabled());
        cycleTaskSchedule.setFridayEnabled(isFridayEnabled());
        cycleTaskSchedule.setSaturdayEnabled(isSaturdayEnabled());
        cycleTaskSchedule.setSundayEnabled(isSundayEnabled());

        return cycleTaskSchedule;
    }
}
