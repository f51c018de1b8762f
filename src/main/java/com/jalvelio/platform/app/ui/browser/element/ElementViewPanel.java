/*
 * Abstract Swing panel for a view of element data that reports selection changes, double clicks
 * and field exploration to a listener given at construction, and exposes the selected field and
 * its value when supported.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.core.node.element.ElementField;

import javax.swing.JPanel;

public abstract class ElementViewPanel extends JPanel {
    
    public interface ElementViewListener {
       public void selectionChanged();
       public void doubleClicked();
       public void exploreField(String fieldId);
    }
    
    private ElementViewListener listener;
    
    public ElementViewPanel(ElementViewListener listener) {
        this.listener = listener;
    }
    
    protected ElementViewListener getElementViewListener() {
        return listener;
    }
    
    public abstract boolean supportsSelectedField();
    public abstract ElementField getSelectedField();
    public abstract Object getSelectedFieldValue();
    
}
