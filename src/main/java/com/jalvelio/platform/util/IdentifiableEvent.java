package com.jalvelio.platform.util;

import java.util.EventObject;

/**
 * Evento que representa eventos ocorridos em um objeto de uma classe que implementa a interface {@link Identifiable}.
 * 
 */
public class IdentifiableEvent extends EventObject {

    public IdentifiableEvent(Identifiable source) {
        super(source);
    }
    
    /**
     * The cast holds because the only constructor takes an Identifiable source.
     */
    public Identifiable getIdentifiable() {
        return (Identifiable) super.getSource();
    }
}
