package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.core.runtime.task.DailyTaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Nó que representa uma tarefa de execução diária em um ou mais horários. Os horários são informados no formato
 * <code>"HH:mm"</code>, separados por vírgula.
 *
 */
@ClassId("DailySchedule")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Schedule_16x16.gif")
public final class DailySchedule extends AbstractSchedule implements Schedule {
    public static final String PROP_START_TIME = "startTime";

    /**
     * Indica o horário de execução no formato <code>"HH:mm"</code>.
     */
    private String startTime;

    /**
     * Inicializa as propriedades deste nó.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The default is "07:00". Validation runs before the assignment, so a rejected value
        // throws and leaves startTime unchanged.
        prop = new Property(PROP_START_TIME, PropertyType.TEXT, "07:00") {
            @Override
            protected Object doGetValue() {
                return startTime;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                String strValue = (String) newValue;
                PropertyValueUtil.validateTimeStringValue(this, strValue, true);

                startTime = strValue;
            }
        };
        prop.setName(CoreBundle.getString("DailySchedule.PROP_START_TIME"));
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
     * Obtém o horário de execução no formato <code>"HH:mm"</code>.
     *
     * @return o horário de execução
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Obtém as horas de execução.
     *
     * @return as horas de execução.
     */
    public int[] getStartHours() {
        try {
            // Entries are read by position, with characters 0-1 as the hour. For example,
            // "07:00,18:30" gives [7, 18]. An entry with a space after the comma fails to parse,
            // and any failure is rethrown as RuntimeException.
            String[] times = getStartTime().split(",");
            int[] hours = new int[times.length];
            for (int i = 0; i < times.length; i++)
                hours[i] = Integer.parseInt(times[i].substring(0, 2));

            return hours;
        } catch (Exception ex) {
            throw new RuntimeException("Formato invalido do StartTime.", ex);
        }
    }

    /**
     * Obtém os minutos de execução.
     *
     * @return os minutos de execução.
     */
    public int[] getStartMinutes() {
        try {
            // Characters 3-4 are the minutes, so "07:00,18:30" gives [0, 30]. The separator
            // character is not checked here.
            String[] times = getStartTime().split(",");
            int[] minutes = new int[times.length];
            for (int i = 0; i < times.length; i++)
                minutes[i] = Integer.parseInt(times[i].substring(3, 5));

            return minutes;
        } catch (Exception ex) {
            throw new RuntimeException("Formato invalido do StartTime.", ex);
        }
    }

    /**
     * Especifica o horário de execução no formato <code>"HH:mm"</code>.
     *
     * @param startTime o horário de execução
     * @throws InvalidPropertyValueException em caso de formato inválido da hora
     */
    public void setStartTime(String startTime) throws InvalidPropertyValueException {
        getProperties().getById(PROP_START_TIME).setValue(startTime);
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
        return CoreBundle.getString("DailySchedule.description", startTime, getDaysDescription());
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
        // Only delegates: the start time has no list of choices.
        return super.getPossiblePropertyValues(propertyId);
    }

    @Override
    public TaskSchedule getNewTaskSchedule() {
        DailyTaskSchedule dailyTaskSchedule = new DailyTaskSchedule(getId());

        // The raw comma-separated string is handed over as is.
        dailyTaskSchedule.setStartTimes(startTime);

        dailyTaskSchedule.setMondayEnabled(isMondayEnabled());
        dailyTaskSchedule.setTuesdayEnabled(isTuesdayEnabled());
        dailyTaskSchedule.setWednesdayEnabled(isWednesdayEnabled());
        dailyTaskSchedule.setThursdayEnabled(isThursdayEnabled());
        dailyTaskSchedule.setFridayEnabled(isFridayEnabled());
        dailyTaskSchedule.setSaturdayEnabled(isSaturdayEnabled());
        dailyTaskSchedule.setSundayEnabled(isSundayEnabled());

        return dailyTaskSchedule;
    }
}
