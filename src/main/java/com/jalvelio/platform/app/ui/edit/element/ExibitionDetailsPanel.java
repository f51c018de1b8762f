/*
 * A TabbedChildrenNodeDetailsPanel built with false as its only constructor argument.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.TabbedChildrenNodeDetailsPanel;

public class ExibitionDetailsPanel extends TabbedChildrenNodeDetailsPanel {

    public ExibitionDetailsPanel() {
        super(false);
    }
}
