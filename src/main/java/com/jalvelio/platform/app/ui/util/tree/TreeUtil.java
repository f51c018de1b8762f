/*
 * Static helpers for JTree mouse handling; the private constructor keeps the class from being
 * instantiated.
 */
package com.jalvelio.platform.app.ui.util.tree;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Utilitários de árvore.
 */
public class TreeUtil {

    private TreeUtil() {
    }

    /**
     * Expande o item sob o mouse quando o botão esquerdo foi pressionado sobre ele.
     */
    public static void expandIfLeftClicked(JTree tree, MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt)) {
            // getPathForLocation returns null when the point is on no row, so clicks in empty
            // space do nothing; leaves are skipped because there is nothing to expand.
            TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
            if (path != null && !tree.getModel().isLeaf(path.getLastPathComponent())) {
                tree.expandPath(path);
            }
        }
    }

}
