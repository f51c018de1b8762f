/*
 * Shows the node of the selected tree item in the main screen: a header with the node's text,
 * small icon and spec name, and the item's details panel in the center. setTreeItem moves one
 * shared listener from the previous node to the new one, so only the current node's renames update
 * the title. The details panel is swapped only when the item supplies a different instance.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.main.MainPanel;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodeTreeItem;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;

import java.awt.BorderLayout;

/**
 * Main screen panel for editing the currently selected node.
 */
class NodeMainPanel extends MainPanel {

    private Node node;
    private NodeListener nodeListener;
    private NodeDetailsPanel currentDetailsPanel;

    /**
     * Contructor.
     */
    public NodeMainPanel() {
        setLayout(new BorderLayout());

        // One listener instance is reused for every node, so removeNodeListener in setTreeItem
        // detaches exactly the object that was added.
        nodeListener = new NodeListener() {
            @Override
            public void changed(NodeEvent e) {
                if (node != null) {
                    String title = node.getName();
                    // The title is set only when the name differs from the shown one, skipping
                    // redundant header updates.
                    if (!title.equals(NodeMainPanel.this.getTitle())) {
                        NodeMainPanel.this.setTitle(title);
                    }
                }
            }
        };
        node = null;
        currentDetailsPanel = null;
    }

    public void setTreeItem(NodeTreeItem treeItem) {

        // Detaches from the previous node.
        if (node != null) {
            node.removeNodeListener(nodeListener);
        }

        // Associates to current node.
        this.node = treeItem.getNode();
        // The tree item and its node must be non-null here, since the node is dereferenced without
        // a check.
        node.addNodeListener(nodeListener);

        // Updates main panel header.
        setTitle(node.toString());
        setTitleIcon(node.getIcon(IconType.SMALL));
        setSecondaryTitle(node.getSpec().getName());

        // Sets the current details panel.
        NodeDetailsPanel newDetailsPanel = treeItem.getPanel();
        // Compared by reference: reselecting an item that returns the same panel leaves it in
        // place without removing and re-adding it.
        if (newDetailsPanel != currentDetailsPanel) {

            // Removes current edit panel.
            if (currentDetailsPanel != null) {
                remove(currentDetailsPanel);
            }

            currentDetailsPanel = newDetailsPanel;

            // Shows the new details panel.
            if (currentDetailsPanel != null) {
                // When the item returns no panel, the center region is left empty.
                add(currentDetailsPanel, BorderLayout.CENTER);
            }
        }

        // Relayouts and redraws after the header and center changes so the new content is shown.
        validate();
        repaint();
    }

    public void stopEdit() {
        if (currentDetailsPanel != null) {
            // Does nothing when no details panel is shown.
            currentDetailsPanel.stopEdit();
        }
    }

    /**
     * Disposes the current details panel.
     */
    public void dispose() {
        if (currentDetailsPanel != null) {
            // Only the panel currently shown is disposed; panels removed earlier by setTreeItem
            // are not touched here.
            currentDetailsPanel.dispose();
        }
    }
}
