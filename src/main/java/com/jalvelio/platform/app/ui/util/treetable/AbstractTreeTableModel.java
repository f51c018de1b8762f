/*
 * Base for tree table models. It stores the root and derives leaf status and child indexes from
 * getChildCount and getChild, which subclasses supply along with the column methods; value changes
 * from the tree or the table are ignored.
 */
package com.jalvelio.platform.app.ui.util.treetable;

import com.jalvelio.platform.app.ui.util.tree.AbstractTreeModel;

import javax.swing.tree.TreePath;

/**
 * Base de modelos de árvore com colunas: raiz, ouvintes e os métodos que não dependem dos nós.
 * Só a coluna da árvore é editável, para que o editor repasse os cliques à árvore.
 */
public abstract class AbstractTreeTableModel extends AbstractTreeModel implements TreeTableModel {

    protected Object root;

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Linear scan using equals: the first equal child wins, and -1 means the child was not
        // found.
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // Only the tree column answers true, so the table passes its mouse events to JTreeTable's
        // editor, which forwards them to the tree.
        return getColumnClass(column) == TreeTableModel.class;
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
    }

}
