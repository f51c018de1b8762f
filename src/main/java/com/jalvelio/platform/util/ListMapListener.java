package com.jalvelio.platform.util;

/**
 * Listener para receber eventos de alteração na lista.
 */
public interface ListMapListener<T extends Identifiable> {

    /**
     * Invocado quando um evento de alteração da instância de ListMap ocorrer.
     * 
     * @param e O evento ocorrido.
     */
    public void changed(ListMapEvent<T> e);
}
