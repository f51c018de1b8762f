/*
 * Receives an AppPanel's name-change and close notifications.
 */
package com.jalvelio.platform.app.main;

public interface AppPanelListener {
    public void nameChanged(AppPanelEvent e);
    public void closed(AppPanelEvent e);
}
