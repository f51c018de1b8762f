/*
 * Swing container that holds the display of an ElementSite in its centre; load removes it when a
 * load starts and rebuilds it after a successful load.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.core.node.model.Model;

import java.awt.BorderLayout;

class ElementSitePanel extends SitePanel {
    
    private final ElementSite site;
    private ElementDisplayPanel displayPanel;
    
    public ElementSitePanel(ElementSite site) {
        super(new BorderLayout());
        this.site = site;
    }
    
    public ElementDisplayPanel getDisplayPanel() {
        return displayPanel;
    }
    
    /**
     * validate and repaint run even when nothing was removed, so the layout refreshes either way.
     */
    public void removeDisplayPanel() {
        if (displayPanel != null) {
            remove(displayPanel);
            displayPanel = null;
        }
        
        validate();
        repaint();
    }
    
    public void refreshDisplayPanel() {
        if (displayPanel != null) {
            remove(displayPanel);
        }
        
        // A new display is created each time, so it reads the site's current data.
        displayPanel = new ElementDisplayPanel(site);
        add(displayPanel, BorderLayout.CENTER);
        
        validate();
        repaint();
    }
    
    @Override
    public void updateModel(Model model) {
    }
    
    @Override
    public void dispose() {
        if (displayPanel != null) {
            displayPanel = null;
        }
    }
    
}
