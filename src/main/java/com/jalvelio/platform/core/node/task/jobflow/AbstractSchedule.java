package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * Nó base para agendamentos de execução, com os dias da semana em que a execução é permitida.
 */
public abstract class AbstractSchedule extends AbstractNode implements Schedule {
    /**
     * Each day property below is declared with Boolean.TRUE as its default value.
     */
    private boolean mondayEnabled;
    private boolean tuesdayEnabled;
    private boolean wednesdayEnabled;
    private boolean thursdayEnabled;
    private boolean fridayEnabled;
    private boolean saturdayEnabled;
    private boolean sundayEnabled;

    /**
     * Inicializa as propriedades deste nó.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // This is a read-only, disabled display property: doSetValue ignores its argument, and the
        // getter calls getName(), so subclasses that override getName show their own text here.
        prop = new Property("name", PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return AbstractSchedule.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);

        // The cast unboxes into a primitive field, so setting null throws NullPointerException.
        // The same applies to every day property below.
        prop = new Property("mondayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return mondayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                mondayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar na segunda-feira");
        getProperties().add(prop);

        prop = new Property("tuesdayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return tuesdayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                tuesdayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar na terça-feira");
        getProperties().add(prop);

        prop = new Property("wednesdayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return wednesdayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                wednesdayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar na quarta-feira");
        getProperties().add(prop);

        prop = new Property("thursdayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return thursdayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                thursdayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar na quinta-feira");
        getProperties().add(prop);

        prop = new Property("fridayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return fridayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fridayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar na sexta-feira");
        getProperties().add(prop);

        prop = new Property("saturdayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return saturdayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                saturdayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar no sábado");
        getProperties().add(prop);

        prop = new Property("sundayEnabled", PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return sundayEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sundayEnabled = (Boolean) newValue;
            }
        };
        // TODO: colocar a descrição no arquivo Properties
        prop.setName("Executar no domingo");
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
        // The result is the spec name with a fixed prefix. CycleSchedule and DailySchedule
        // override this to return their description.
        return "Inicialização: " + getSpec().getName();
    }

    /**
     * Informa se o nó pode ser executado na segunda-feira.
     *
     * @return <i>true</i> se o nó pode ser executado na segunda-feira
     */
    @Override
    public boolean isMondayEnabled() {
        return mondayEnabled;
    }

    /**
     * Informa se o nó pode ser executado na terça-feira.
     *
     * @return <i>true</i> se o nó pode ser executado na terça-feira
     */
    @Override
    public boolean isTuesdayEnabled() {
        return tuesdayEnabled;
    }

    /**
     * Informa se o nó pode ser executado na quarta-feira.
     *
     * @return <i>true</i> se o nó pode ser executado na quarta-feira
     */
    @Override
    public boolean isWednesdayEnabled() {
        return wednesdayEnabled;
    }

    /**
     * Informa se o nó pode ser executado na quinta-feira.
     *
     * @return <i>true</i> se o nó pode ser executado na quinta-feira
     */
    @Override
    public boolean isThursdayEnabled() {
        return thursdayEnabled;
    }

    /**
     * Informa se o nó pode ser executado na sexta-feira.
     *
     * @return <i>true</i> se o nó pode ser executado na sexta-feira
     */
    @Override
    public boolean isFridayEnabled() {
        return fridayEnabled;
    }

    /**
     * Informa se o nó pode ser executado no sábado.
     *
     * @return <i>true</i> se o nó pode ser executado no sábado
     */
    @Override
    public boolean isSaturdayEnabled() {
        return saturdayEnabled;
    }

    /**
     * Informa se o nó pode ser executado no domingo.
     *
     * @return <i>true</i> se o nó pode ser executado no domingo
     */
    @Override
    public boolean isSundayEnabled() {
        return sundayEnabled;
    }

    /**
     * Especifica se o nó pode ser executado na segunda-feira.
     *
     * @param mondayEnabled <i>true</i> se o nó pode ser executado na segunda-feira
     */
    public void setMondayEnabled(boolean mondayEnabled) {
        // Writes through the registered property rather than the field, so the change takes the
        // same path as a property edit. The id must match the one registered in initProperties;
        // the same holds for the other day setters.
        getProperties().getById("mondayEnabled").setValue(mondayEnabled);
    }

    /**
     * Especifica se o nó pode ser executado na terça-feira.
     *
     * @param tuesdayEnabled <i>true</i> se o nó pode ser executado na terça-feira
     */
    public void setTuesdayEnabled(boolean tuesdayEnabled) {
        getProperties().getById("tuesdayEnabled").setValue(tuesdayEnabled);
    }

    /**
     * Especifica se o nó pode ser executado na quarta-feira.
     *
     * @param wednesdayEnabled <i>true</i> se o nó pode ser executado na quarta-feira
     */
    public void setWednesdayEnabled(boolean wednesdayEnabled) {
        getProperties().getById("wednesdayEnabled").setValue(wednesdayEnabled);
    }

    /**
     * Especifica se o nó pode ser executado na quinta-feira.
     *
     * @param thursdayEnabled <i>true</i> se o nó pode ser executado na quinta-feira
     */
    public void setThursdayEnabled(boolean thursdayEnabled) {
        getProperties().getById("thursdayEnabled").setValue(thursdayEnabled);
    }

    /**
     * Especifica se o nó pode ser executado na sexta-feira.
     *
     * @param fridayEnabled <i>true</i> se o nó pode ser executado na sexta-feira
     */
    public void setFridayEnabled(boolean fridayEnabled) {
        getProperties().getById("fridayEnabled").setValue(fridayEnabled);
    }

    /**
     * Especifica se o nó pode ser executado no sábado.
     *
     * @param saturdayEnabled <i>true</i> se o nó pode ser executado no sábado
     */
    public void setSaturdayEnabled(boolean saturdayEnabled) {
        getProperties().getById("saturdayEnabled").setValue(saturdayEnabled);
    }

    /**
     * Especifica se o nó pode ser executado no domingo.
     *
     * @param sundayEnabled <i>true</i> se o nó pode ser executado no domingo
     */
    public void setSundayEnabled(boolean sundayEnabled) {
        getProperties().getById("sundayEnabled").setValue(sundayEnabled);
    }

    //
    // Métodos auxiliares
    //

    /**
     * Descreve os dias habilitados; vazio quando todos os dias estão habilitados.
     */
    protected String getDaysDescription() {
        // When all seven days are enabled, the result is empty, so descriptions carry no day
        // suffix.
        if (isMondayEnabled() && isTuesdayEnabled() && isWednesdayEnabled() && isThursdayEnabled()
                && isFridayEnabled() && isSaturdayEnabled() && isSundayEnabled())
            return "";

        // Days are listed in Monday-to-Sunday order, each followed by a comma. For example,
        // Monday, Wednesday and Friday give "Seg,Qua,Sex," before trimming.
        StringBuilder daysDescription = new StringBuilder();
        // TODO: criar strings em properties
        if (isMondayEnabled())
            daysDescription.append("Seg,");
        if (isTuesdayEnabled())
            daysDescription.append("Ter,");
        if (isWednesdayEnabled())
            daysDescription.append("Qua,");
        if (isThursdayEnabled())
            daysDescription.append("Qui,");
        if (isFridayEnabled())
            daysDescription.append("Sex,");
        if (isSaturdayEnabled())
            daysDescription.append("Sáb,");
        if (isSundayEnabled())
            daysDescription.append("Dom,");

        // TODO: criar strings em properties
        if (daysDescription.length() == 0)
            return " (nenhum dia selecionado)";

        // Drops the trailing comma; the buffer is not empty here because that case has already
        // returned. The result includes a leading space, e.g. " (Seg,Qua,Sex)", so callers can
        // append it directly.
        daysDescription.setLength(daysDescription.length() - 1);

        // TODO: criar strings em properties
        return " (" + daysDescription.toString() + ")";
    }
}
