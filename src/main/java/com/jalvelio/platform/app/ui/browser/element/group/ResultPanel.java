/*
 * Defines what every result panel in the element group view must provide: loading state and
 * cancellation, key-value lookup, item exploration and filtering, model updates and disposal.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.core.node.model.Model;

import java.awt.LayoutManager;
import java.util.Iterator;

import javax.swing.JPanel;

abstract class ResultPanel extends JPanel {

    public ResultPanel() {
        super();
    }

    public ResultPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Does nothing here unless a subclass overrides it.
     */
    public void release() {
    }

    public abstract boolean isLoading();

    public abstract void cancelLoad();

    public abstract Iterator<Object> getKeyValues();

    public abstract boolean containsKeyValue(Object keyValue);

    public abstract void exploreItems();

    public abstract void updateModel(Model model);

    public abstract void dispose();

    public abstract void clearItemFilter();

}
