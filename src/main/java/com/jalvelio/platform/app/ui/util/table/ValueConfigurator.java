package com.jalvelio.platform.app.ui.util.table;

import java.awt.Component;

/**
 * Callback that returns a replacement for a value, given the old value and a component to parent
 * any UI on.
 */
public interface ValueConfigurator {
    /**
     * Configures and gets a new value for the given previous value.
     * @param parentComponent The parent component.
     * @param previousValue The previous value.
     * @return The new value.
     */
    public Object getNewValue(Component parentComponent, Object previousValue);
}
