/*
 * Shows a TreeTableModel as a table whose tree column, the one of class TreeTableModel, is painted
 * by a single JTree. That JTree is the column's renderer and paints only the row asked for. An
 * adapter maps each table row to the node at the same visible tree row, and a selection wrapper
 * gives the table and the tree one shared selection. An editor passes clicks in the tree column to
 * the JTree so it can expand and collapse, which refreshes the whole table.
 */
package com.jalvelio.platform.app.ui.util.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Tabela cuja coluna de classe TreeTableModel mostra uma árvore. Cada linha da tabela é uma linha
 * visível da árvore, e a seleção da tabela é a seleção da árvore.
 */
public class JTreeTable extends JTable {

    private TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel treeTableModel) {
        super();
        // The tree must exist before the adapter, whose constructor registers an expansion
        // listener on it.
        tree = new TreeTableCellRenderer(treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel));

        // The table uses the wrapper's inner list model, so table row selections reach the
        // wrapper's listener.
        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // A tree row height below 1 means rows size themselves, so 18 is used instead; the table
        // and the tree need equal fixed heights so that row i lines up in both.
        setRowHeight((tree.getRowHeight() < 1) ? 18 : tree.getRowHeight());
    }

    public JTree getTree() {
        return tree;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // tree is still null when this runs during the superclass constructor; afterwards the
        // tree's height is kept equal to the table's.
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    /**
     * Árvore que pinta só a linha pedida pela tabela.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        private int visibleRow;

        public TreeTableCellRenderer(TreeTableModel model) {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            // The tree always gets the full table height starting at y 0, so all its rows are laid
            // out, and paint then shifts to the wanted row.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            // Shifting up by row times row height brings the requested row to the top of the cell;
            // with 18-pixel rows, row 3 draws at offset -54.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * Editor da coluna da árvore: repassa os cliques à árvore (para expandir e recolher) e nunca
     * entra em edição.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            // The table needs an editor component, but isCellEditable below always answers false,
            // so editing never starts.
            return tree;
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                // Finds the tree column, scanning from the last, and rebuilds the event in the
                // tree's coordinates: x becomes relative to that column's left edge, and y stays
                // the same because the tree spans the table from y 0.
                for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
                    if (getColumnClass(counter) == TreeTableModel.class) {
                        MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
                            me.getModifiersEx(), me.getX() - getCellRect(0, counter, true).x, me.getY(), me.getClickCount(),
                            me.isPopupTrigger(), me.getButton());
                        tree.dispatchEvent(newME);
                        break;
                    }
                }
            }
            // Returning false keeps the table out of edit mode; the click has already gone to the
            // tree.
            return false;
        }
    }

    /**
     * Modelo de tabela sobre as linhas visíveis da árvore.
     */
    private class TreeTableModelAdapter extends AbstractTableModel {

        private final TreeTableModel treeTableModel;

        public TreeTableModelAdapter(TreeTableModel treeTableModel) {
            this.treeTableModel = treeTableModel;
            // Expanding or collapsing changes the row count and which node sits at each row, so
            // the whole table is refreshed.
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                @Override
                public void treeExpanded(TreeExpansionEvent event) {
                    fireTableDataChanged();
                }

                @Override
                public void treeCollapsed(TreeExpansionEvent event) {
                    fireTableDataChanged();
                }
            });
        }

        private Object nodeForRow(int row) {
            // row must lie between 0 and the tree's row count minus 1, because getPathForRow
            // returns null outside that range.
            return tree.getPathForRow(row).getLastPathComponent();
        }

        @Override
        public int getColumnCount() {
            return treeTableModel.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return treeTableModel.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return treeTableModel.getColumnClass(column);
        }

        @Override
        public int getRowCount() {
            return tree.getRowCount();
        }

        @Override
        public Object getValueAt(int row, int column) {
            return treeTableModel.getValueAt(nodeForRow(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return treeTableModel.isCellEditable(nodeForRow(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            treeTableModel.setValueAt(value, nodeForRow(row), column);
        }
    }

    /**
     * Seleção da árvore que segue a seleção de linhas da tabela.
     */
    private class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

        /**
         * Reentrancy guard: while it is true, selection changes made by this class's own syncing
         * are not fed back into it.
         */
        private boolean updatingListSelectionModel;

        public ListToTreeSelectionModelWrapper() {
            listSelectionModel.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateSelectedPathsFromSelectedRows();
                }
            });
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        @Override
        public void resetRowSelection() {
            // The superclass rebuilds listSelectionModel from the tree paths here; the flag stops
            // the resulting list events from running updateSelectedPathsFromSelectedRows and
            // rewriting the paths in the middle of the update.
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }

        private void updateSelectedPathsFromSelectedRows() {
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    // Only min..max is scanned; if rows 2 and 5 are selected, min is 2 and max is
                    // 5, and after clearing, the paths of rows 2 and 5 are added back.
                    int min = listSelectionModel.getMinSelectionIndex();
                    int max = listSelectionModel.getMaxSelectionIndex();
                    clearSelection();
                    if (min != -1 && max != -1) {
                        for (int counter = min; counter <= max; counter++) {
                            if (listSelectionModel.isSelectedIndex(counter)) {
                                TreePath selPath = tree.getPathForRow(counter);
                                if (selPath != null) {
                                    addSelectionPath(selPath);
                                }
                            }
                        }
                    }
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }
    }

}
