/*
 * Tree cell renderer that adds error colouring and node tooltips on top of the default item
 * rendering.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemCellRenderer;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;

/**
 * Renderer da árvore de nós: ícone e nome do nó, em vermelho quando o nó tem erro, e tooltip
 * montado por NodeToolTipBuilder.
 */
public class NodeTreeItemRenderer extends DefaultTreeItemCellRenderer {

    public NodeTreeItemRenderer() {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        if ((value instanceof TreeItem) && (((TreeItem) value).getError() != null)) {
            // Set after the superclass call so that red overrides the foreground it chose,
            // including for selected rows.
            setForeground(Color.RED);
        }

        if (value instanceof NodeTreeItem) {
            setToolTipText(NodeToolTipBuilder.getToolTipText(((NodeTreeItem) value).getNode()));
        } else {
            // The renderer component is reused for every row, so the tooltip is cleared here or a
            // node's tooltip would stay on non-node items.
            setToolTipText(null);
        }

        return this;
    }
}
