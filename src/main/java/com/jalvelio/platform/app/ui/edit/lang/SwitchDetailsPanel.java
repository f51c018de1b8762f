/*
 * Shows the children of its node with a horizontal split and passes its default value type to each
 * child details panel it creates for a calculated value or a case rule. The value is read when
 * each child panel is created, so it should be set first.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeChildrenPanel;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;

import javax.swing.JSplitPane;

public class SwitchDetailsPanel extends NodeChildrenPanel {
    /**
     * Passed on as it is, so child panels receive null unless this has been set.
     */
    private DefaultValueType defaults;

    public SwitchDetailsPanel() {
        setSplitOrientation(JSplitPane.HORIZONTAL_SPLIT);
    }

    protected void childNodePanelCreated(NodeDetailsPanel selectedNodeDetailsPanel) {
        if (selectedNodeDetailsPanel instanceof CalculatedValueDetailsPanel) {
            ((CalculatedValueDetailsPanel) selectedNodeDetailsPanel).setDefaultValueType(defaults);
        } else if (selectedNodeDetailsPanel instanceof CaseRuleDetailsPanel) {
            ((CaseRuleDetailsPanel) selectedNodeDetailsPanel).setDefaultValueType(defaults);
        }
    }

    public DefaultValueType getDefaultValueType() {
        return defaults;
    }

    public void setDefaultValueType(DefaultValueType defaults) {
        this.defaults = defaults;
    }
}
