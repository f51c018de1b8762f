/*
 * Tree cell renderer that keeps the default text, colors and selection painting but shows the icon
 * each TreeItem supplies.
 */
package com.jalvelio.platform.app.ui.util.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Mostra cada TreeItem com o seu ícone e o seu texto.
 */
public class DefaultTreeItemCellRenderer extends DefaultTreeCellRenderer {

    public DefaultTreeItemCellRenderer() {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof TreeItem) {
            // Set after super so it replaces the open, closed or leaf icon the default renderer
            // chose; other values keep that icon.
            setIcon(((TreeItem) value).getIcon());
        }
        return this;
    }

}
