/*
 * Shows a Cleanup node in the default details panel, with one extra tab that holds its item table.
 * Setting the node also passes it to the item panel. Selecting a CleanupItem child switches to
 * that tab and highlights its row, and any other child is handled by the base panel.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.Cleanup;
import com.jalvelio.platform.core.node.task.CleanupItem;

public class CleanupDetailsPanel extends DefaultNodeDetailsPanel<Cleanup> {

    private CleanupItemsPanel cleanupItemsPanel;

    public CleanupDetailsPanel() {
        cleanupItemsPanel = new CleanupItemsPanel();
        addTab("Elementos a Remover", cleanupItemsPanel);
    }

    @Override
    public void setNode(Cleanup node) {
        super.setNode(node);
        cleanupItemsPanel.setCleanup(node);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof CleanupItem) {
            setSelectedTab(cleanupItemsPanel);
            cleanupItemsPanel.selectCleanupItem((CleanupItem) childNode);
        } else
            super.selectChildNode(childNode, propertyId);
    }

}
