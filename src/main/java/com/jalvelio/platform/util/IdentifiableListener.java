package com.jalvelio.platform.util;

/**
 * Listener para receber eventos de alteração em um objeto identificável.
 */
public interface IdentifiableListener {

    /**
     * Invocado quando um evento de alteração da instância de Identifiable ocorrer.
     * 
     * @param e O evento ocorrido.
     */
    public void changed(IdentifiableEvent e);
}
