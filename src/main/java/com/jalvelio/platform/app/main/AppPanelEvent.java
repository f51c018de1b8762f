/*
 * Event carrying the AppPanel it concerns as its source; getPanel casts it back.
 */
package com.jalvelio.platform.app.main;

import java.util.EventObject;

public class AppPanelEvent extends EventObject {
    public AppPanelEvent(AppPanel panel) {
        super(panel);
    }
    
    public AppPanel getPanel() {
        return (AppPanel) getSource();
    }
}
