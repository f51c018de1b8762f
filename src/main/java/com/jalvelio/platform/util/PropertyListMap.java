package com.jalvelio.platform.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de propriedades.
 */
public final class PropertyListMap extends ArrayListMap<Property> implements ListMap<Property> {

    private List<PropertyListener> propertyListeners;
    private PropertyListener sharedPropertyListener;
    
    public PropertyListMap() {
        this(10);
    }
    
    public PropertyListMap(int initialCapacity) {
        super(initialCapacity);
        // One shared instance is attached to every added property, so removeListener on removal
        // finds the same object, and each property change is forwarded to this list's property
        // listeners.
        sharedPropertyListener = new PropertyListener() {
            @Override
            public void changed(PropertyEvent e) {
                firePropertyValueChanged(e);
            }
        };
        addListMapListener(new ListMapListener<Property>() {
            @Override
            public void changed(ListMapEvent<Property> e) {
                // ITEMS_CHANGED needs no action: the properties already carry the shared listener.
                if (e.getType() == ListMapEvent.ListMapEventType.ITEMS_ADDED) {
                    //Quando um ou mais itens são adicionados, adicionar um sharedPropertyListener para que
                    //seja repassado para os listeners de propriedades desta lista
                    for (Property property : e.getItems()) {
                        property.addListener(sharedPropertyListener);
                    }
                } else if (e.getType() == ListMapEvent.ListMapEventType.ITEMS_REMOVED) {
                    //Quando um ou mais itens são removidos, remover o sharedPropertyListener
                    for (Property property : e.getItems()) {
                        property.removeListener(sharedPropertyListener);
                    }
                }
            }            
        });
    }
    
    private List<PropertyListener> getPropertyListenersInternal() {
        if (propertyListeners == null) {
            propertyListeners = new ArrayList<>();
        }
        return propertyListeners;
    }
    
    /**
     * Adiciona um listener para escutar eventos de alteração de valor das propriedades
     * da lista.
     * @param listener o listener a ser adicionado
     */
    public void addPropertyListener(PropertyListener listener) {
        getPropertyListenersInternal().add(listener);
    }
    
    /**
     * Remove um listener de escuta de eventos de alteração de valor das propriedades da lista.
     * @param listener o listener a ser removido
     */
    public void removePropertyListener(PropertyListener listener) {
        getPropertyListenersInternal().remove(listener);
    }
    
    /**
     * Obtém os listeners para eventos de alteração de valores de propriedades registrados na lista.
     * @return um array com os listeners registrados
     */
    public PropertyListener[] getPropertyListeners() {
        return getPropertyListenersInternal().toArray(new PropertyListener[0]);
    }
    
    /**
     * Envia eventos para escutadores de mudanças de valores das propriedades
     * da lista.
     * @param e o evento ocorrido
     */
    private void firePropertyValueChanged(PropertyEvent e) {        
        // Forwarded events keep their original source, the property that changed.
        for (PropertyListener listener : getPropertyListenersInternal()) {
            listener.changed(e);
        }
    }
}
