package com.jalvelio.platform.util;

/**
 * Listener para receber eventos de alteração em uma propriedade.
 */
public interface PropertyListener {

    /**
     * Invocado quando um evento de alteração da instância de Property ocorrer.
     * 
     * @param e O evento ocorrido.
     */
    public void changed(PropertyEvent e);
}
