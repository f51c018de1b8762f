package com.jalvelio.platform.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Classe abstrata que representa uma propriedade genérica.
 * 
 */
public abstract class Property extends AbstractIdentifiable implements Identifiable, Serializable {

    //ID da propriedade
    private String id;

    //Tipo de propriedade
    private PropertyType type;

    //Nome da propriedade
    private String name;

    //Indica se a propriedade é requerida
    private boolean required;

    //Indica se a propriedade está habilitada
    private boolean enabled;

    //Indica se a propriedade é apenas de leitura
    private boolean readOnly;

    //Valor padrão da propriedade
    private Object defaultValue;

    //Listeners para eventos de alteração de propriedade, transient para ser ignorado na serialização
    private transient ArrayList<PropertyListener> listeners;

    private boolean initialized;

    /**
     * Order matters: this(id, type) sets type before parseValue reads it. The default goes
     * straight to doSetValue, so readOnly is not checked and no listener is notified.
     */
    public Property(String id, PropertyType type, Object defaultValue) {
        this(id, type);
        this.defaultValue = parseValue(defaultValue);
        doSetValue(this.defaultValue);
        initialized = true;
    }

    /**
     * Without a default, initialized stays false, so the first setValue compares against null
     * instead of calling doGetValue.
     */
    public Property(String id, PropertyType type) {
        this.id = id;
        this.type = type;
        name = id;
        required = true;
        enabled = true;
        readOnly = false;
        listeners = null;
        initialized = false;
        defaultValue = null;
    }

    /**
     * Obtém os listeners associados a esta propriedade.
     *
     * @return um array de listeners
     */
    public PropertyListener[] getListeners() {
        return getInternalListeners().toArray(new PropertyListener[0]);
    }

    /**
     * Retorna, e inicializa se for preciso, o array de listeners associados a
     * esta propriedade. Note que sempre deve ser usado este método para iterar
     * sobre os listeners ou adicionar listeners, pois o array de listeners não é
     * serializado, sendo iniciado como null ao ser desserializado.
     *
     * @return o array de listeners
     */
    private ArrayList<PropertyListener> getInternalListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>(1);
        }
        return listeners;
    }

    /**
     * Adiciona um listeners para receber eventos de alteração de propriedade.
     *
     * @param listener o listener a ser adicionado
     */
    public void addListener(PropertyListener listener) {
        getInternalListeners().add(listener);
    }

    /**
     * Remove um listener para que ele não receba eventos de alteração de
     * propriedade.
     *
     * @param listener o listener a ser removido
     */
    public void removeListener(PropertyListener listener) {
        getInternalListeners().remove(listener);
    }

    /**
     * Atualiza todos os listeners enviando evento onde o valor antigo é o valor
     * novo da propriedade. Este método é usado apenas privadamente para enviar
     * evento de alteração de outros atributos, e não de valor.
     */
    private void fireChanged() {
        for (PropertyListener listener : getInternalListeners()) {
            // Listeners must not add or remove listeners of this property from inside changed, as
            // the list is iterated directly.
            listener.changed(new PropertyEvent(this, getValue(), getValue()));
        }
    }

    /**
     * Atualiza todos os listeners para que se atualizem com o novo valor da
     * propriedade.
     *
     * @param oldPropertyValue o valor antigo da propriedade
     * @param newPropertyValue o valor novo da propriedade
     */
    private void fireChanged(Object oldPropertyValue, Object newPropertyValue) {
        for (PropertyListener listener : getInternalListeners()) {
            listener.changed(new PropertyEvent(this, oldPropertyValue, newPropertyValue));
        }
    }

    /**
     * Obtém o valor padrão da propriedade.
     *
     * @return o valor padrão
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Obtém o tipo da propriedade.
     *
     * @return o tipo da propriedade
     */
    public PropertyType getType() {
        return type;
    }

    /**
     * Define o tipo da propriedade.
     *
     * @param type o tipo da propriedade
     */
    public void setType(PropertyType type) {
        // Setters notify listeners only on an actual change.
        if (this.type != type) {
            this.type = type;
            fireChanged();
        }
    }

    /**
     * Obtém o valor da propriedade.
     *
     * @return o valor
     */
    public Object getValue() {
        return doGetValue();
    }

    /**
     * Define o valor da propriedade.
     *
     * @param newVal o novo valor
     * @throws InvalidPropertyValueException se o valor não era válido para
     * esta propriedade
     * @throws ReadOnlyPropertyException se a propriedade é marcada como
     * somente leitura
     */
    public void setValue(Object newVal) throws InvalidPropertyValueException, ReadOnlyPropertyException {

        // Read-only properties reject every value, even one equal to the current one.
        if (readOnly) {
            throw new ReadOnlyPropertyException(this);
        }

        Object oldValue = null;
        if (initialized) {
            oldValue = doGetValue();
        }

        // parseValue runs before comparing, so setting an Identifiable whose ID equals the stored
        // one fires nothing.
        Object parsedNewVal = parseValue(newVal);
        // Events fire only when the parsed value differs by equals, and only after doSetValue
        // succeeds; if doSetValue throws, nothing is fired and initialized is not set.
        if (oldValue != null) {
            if (!oldValue.equals(parsedNewVal)) {
                //Atualizar valor da propriedade
                doSetValue(parsedNewVal);

                //Valor mudou, enviar para os listeners
                fireChanged(oldValue, parsedNewVal);
            }
        } else {
            // From null, only a non-null value is stored, so null to null does nothing. Moving
            // from a value to null goes through the branch above.
            if (parsedNewVal != null) {
                //Atualizar valor da propriedade
                doSetValue(parsedNewVal);

                //Está sendo feita uma atualização a partir de um valor null, pode estár
                //sendo feita a partir de "valor desconhecido" para "valor conhecido",
                //enviar evento.
                fireChanged(oldValue, parsedNewVal);
            }
        }

        // Reached also when the value did not change, so later calls always read the old value
        // through doGetValue.
        initialized = true;
    }

    /**
     * Converte um valor para o tipo da propriedade a qual está sendo definido o
     * valor. Este método não verifica se o valor é válido para a propriedade,
     * este procedimento deve ser implementado no método
     * <code>doSetValue</code> de cada classe de acordo com suas
     * peculiaridades. Para propriedades do tipo
     * <code>IDENTIFIABLE_REFERENCE</code>, o valor é convertido no ID do objeto
     * referenciado.
     *
     * @param valueToParse o valor a ser convertido
     * @return o valor convertido
     */
    private Object parseValue(Object valueToParse) {

        // Identifiable values are stored as their ID and null as "", so a reference property never
        // passes null to doSetValue.
        if (type == PropertyType.IDENTIFIABLE_REFERENCE) {
            if (valueToParse instanceof Identifiable) {
                return ((Identifiable) valueToParse).getId();
            } else if (valueToParse == null) {
                return "";
            } else {
                return valueToParse;
            }
        } else {
            return valueToParse;
        }
    }

    /**
     * Obtém o valor interno da propriedade.
     *
     * @return o valor interno
     */
    protected abstract Object doGetValue();

    /**
     * Define o valor interno da propriedade.
     *
     * @param value o valor a ser usado para definir o valor interno da
     * propriedade
     */
    protected abstract void doSetValue(Object value) throws InvalidPropertyValueException;

    /**
     * Obtém o ID da propriedade.
     *
     * @return o ID
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Obtém o nome da propriedade.
     *
     * @return o nome
     */
    public String getName() {
        return name;
    }

    /**
     * Define o nome da propriedade.
     *
     * @param name o nome
     */
    public void setName(String name) {
        if (!this.name.equals(name)) {
            this.name = name;
            fireChanged();
        }
    }

    /**
     * Verifica se a propriedade é requerida.
     *
     * @return true se a propriedade é requerida, false caso contrário
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Define flag indicando que a propriedade é requerida.
     *
     * @param required true se a propriedade é requerida, false caso contrário
     */
    public void setRequired(boolean required) {
        if (this.required != required) {
            this.required = required;
            fireChanged();
        }
    }

    /**
     * Verifica se a propriedade é habilitada.
     *
     * @return true se a propriedade é habilitada, false caso contrário
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Define flag indicando que a propriedade é habilitada.
     *
     * @param enabled true se a propriedade é habilitada, false caso contrário
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fireChanged();
        }
    }

    /**
     * Verifica se a propriedade é somente leitura.
     *
     * @return true se a propriedade é somente leitura, false caso contrário
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Define flag indicando que a propriedade é somente leitura.
     *
     * @param readOnly true se a propriedade é somente leitura, false caso
     * contrário
     */
    public void setReadOnly(boolean readOnly) {
        // Unlike the other setters, this sends no event.
        this.readOnly = readOnly;
    }

    /**
     * Retorna o nome da propriedade como representação textual do objeto.
     *
     * @return O nome da propriedade
     */
    @Override
    public String toString() {
        return getName();
    }

    public Identifiable getIdentifiableValue() {
        // .. subclasses devem sobrecarregar este método para retornar o valor da propriedade quando este
        // valor for uma instância de uma classe que implementa a interface Identifiable
        return null;
    }
}
