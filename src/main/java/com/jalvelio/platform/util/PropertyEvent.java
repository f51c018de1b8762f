/*
 * Event whose source is the changed Property. getProperty casts the source back, and the cast
 * succeeds because the only constructor stores a Property there. A null property makes the
 * EventObject constructor throw IllegalArgumentException.
 */
package com.jalvelio.platform.util;

import java.util.EventObject;

/**
 * Evento de alteração de uma propriedade. Os listeners leem o valor atual na própria propriedade.
 */
public class PropertyEvent extends EventObject {

    public PropertyEvent(Property property, Object oldValue, Object newValue) {
        super(property);
    }

    public Property getProperty() {
        return (Property) getSource();
    }
}
