/*
 * Shows the children of its node with a horizontal split and adds no other behaviour.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeChildrenPanel;

import javax.swing.JSplitPane;

public class ScoreDetailsPanel extends NodeChildrenPanel {

    public ScoreDetailsPanel() {
        setSplitOrientation(JSplitPane.HORIZONTAL_SPLIT);
    }

}
