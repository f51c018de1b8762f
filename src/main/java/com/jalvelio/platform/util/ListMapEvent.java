package com.jalvelio.platform.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Evento que notifica mudança na lista.
 */
public final class ListMapEvent<T extends Identifiable> extends EventObject {

    /**
     * Tipos do evento, indicando a operação na lista. 
     * <ul>
     * <li>ITEMS_ADDED: se o evento ocorreu devido à inclusão de um ou mais itens.
     * <li>ITEMS_REMOVED: se o evento ocorreu devido à remoção de um ou mais itens.
     * <li>ITEMS_CHANGED: se o evento ocorreu devido à alteração de um ou mais itens.
     * </ul>
     */
    public enum ListMapEventType {
        ITEMS_ADDED,
        ITEMS_REMOVED,
        ITEMS_CHANGED
    }
    
    private ListMapEventType type;
    private List<T> items;

    /**
     * A single item becomes a one-element list; a null item still yields a list holding null.
     */
    public ListMapEvent(ListMap<? extends T> source, ListMapEventType type, T item) {
        super(source);
        this.type = type;
        List<T> list = new ArrayList<>();
        list.add(item);
        this.items = Collections.unmodifiableList(list);
    }

    public ListMapEvent(ListMap<? extends T> source, ListMapEventType type, Collection<? extends T> items) {
        super(source);
        this.type = type;
        // The items are copied, so later changes to the caller's collection do not reach the
        // event, and listeners cannot modify the list.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    /**
     * Retorna os itens que sofreram a operação.
     * 
     * @return Os itens que sofreram a operação.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Obtem o tipo do evento.
     * 
     * @return O tipo do evento.
     */
    public ListMapEventType getType() {
        return type;
    }
}
