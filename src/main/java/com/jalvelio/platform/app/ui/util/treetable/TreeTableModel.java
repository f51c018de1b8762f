/*
 * Extends TreeModel with table columns: each cell value comes from getValueAt(node, column), and
 * the column whose class is TreeTableModel is drawn as the tree.
 */
package com.jalvelio.platform.app.ui.util.treetable;

import javax.swing.tree.TreeModel;

/**
 * Modelo de árvore com colunas. A coluna cuja classe é TreeTableModel mostra a árvore.
 */
public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);

}
