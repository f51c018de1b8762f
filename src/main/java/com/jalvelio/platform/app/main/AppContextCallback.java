package com.jalvelio.platform.app.main;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

/**
 * Internal callback from AppContextImpl to its owner.
 * This interface is not public like AppContext.
 */
interface AppContextCallback {
    /**
     * Implemented by the owner of AppContextImpl, which reads the tab pane once in its
     * constructor.
     */
    public List<AbstractButton> createGlobalToolbarButtons();
    public JTabbedPane getTabbedPane();
}
