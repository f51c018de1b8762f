/*
 * Swing panel that edits an ordered list of node references belonging to a parent node, shown in a
 * one-column PropertyTable with a toolbar to add, remove and move entries. The constructor builds
 * the widgets, but init must run before any button is used, because it supplies the list, the
 * Callback and the table model. The list passed to init is shared with the model and edited in
 * place. The Callback resolves references to their nodes, creates new references and supplies the
 * candidates for adding. Moves go through the parent node's children list.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class NodeReferencesEditPanel extends JPanel {

    private Node parentNode;
    /**
     * Same list object the model reads, so adds and removals here change the caller's list
     * directly.
     */
    private ListMap<Node> nodeReferences;
    /**
     * Set by init; the add action depends on it for candidates, resolution and new references.
     */
    private Callback callback;
    private String nodeTypeName;

    private NodesTableModel tableModel;
    private PropertyTable table;
    private JScrollPane scrollPane;

    /**
     * Model for the reference list with one column titled by the node type name. Cells are typed
     * as identifiable references so the node object itself is shown, and invalid nodes are drawn
     * in red.
     */
    private static class NodesTableModel extends AbstractNodePropertyTableModel
                                         implements PropertyTableModel {

        private Node parentNode;
        private ListMap<Node> nodeReferences;
        private String[] columnNames;

        public NodesTableModel(final Node parentNode,
                               final ListMap<Node> nodeReferences,
                               final String nodeTypeName) {
            this.parentNode = parentNode;
            this.nodeReferences = nodeReferences;

            columnNames = new String[1];
            columnNames[0] = nodeTypeName;
        }

        @Override
        public int getRowCount() {
            return nodeReferences.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public PropertyType getCellPropertyType(int row, int column) {
            if (column == 0) {
                return PropertyType.IDENTIFIABLE_REFERENCE;
            } else {
                return PropertyType.TEXT;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                Node node = nodeReferences.get(rowIndex);

                if (node != null) {
                    return node;
                } else {
                    // Placeholder text for a slot that holds null.
                    return "<inválido>";
                }
            } else {
                return null;
            }
        }

        @Override
        public Color getCellTextColor(int row, int column) {
            if (nodeReferences.get(row).isValid()) {
                return Color.BLACK;
            } else {
                return Color.RED;
            }
        }

        /**
         * Moves the row's node one place up in the parent's children list, not in the reference
         * list, and returns its new index. A negative result is treated as no move, so nothing
         * repaints. Moving row 3 up gives 2 and repaints rows 2 and 3: the node and the one it
         * swapped with.
         */
        public int moveItemUp(int index) {
            int newIndex = parentNode.getChildren().moveUp(nodeReferences.get(index));

            if (newIndex >= 0) {
                fireTableRowsUpdated(newIndex, newIndex + 1);
            }

            return newIndex;
        }

        /**
         * Mirror of moveItemUp: moving row 2 down returns 3 and repaints rows 2 and 3.
         */
        public int moveItemDown(int index) {
            int newIndex = parentNode.getChildren().moveDown(nodeReferences.get(index));

            if (newIndex >= 0) {
                fireTableRowsUpdated(newIndex - 1, newIndex);
            }

            return newIndex;
        }

        public void removeItems(final int[] indices) {
            // Removes from the highest index down so that lower indices stay valid. With {1, 3}
            // removed in ascending order, the second removal would hit the row that was at 4. This
            // relies on ascending indices, as JTable.getSelectedRows supplies them.
            for (int i = indices.length - 1; i >= 0; i--) {
                nodeReferences.remove(indices[i]);
            }

            fireTableDataChanged();
        }
    }

    /**
     * Hooks the owner supplies: wrap a chosen node in a new reference, resolve a reference to its
     * node, and list the nodes that could be added.
     */
    public interface Callback {
        public Node newNodeReferenceInstance(Node node);
        public Node getNodeFromReference(Node nodeReference);
        public ListMap<? extends Node> getPossibleNodes();
    }

    /** Creates new form NodeReferencesEditPanel */
    public NodeReferencesEditPanel() {
        initComponents();
        // Runs after initComponents because the toolbar is only created there.
        GuiBuilder.configureToolBar(jToolBar1);

        table = new PropertyTable();
        // Multiple selection serves removal; the move actions check for a single selected row
        // themselves.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, the column keeps the width set in init instead of stretching to
        // the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        scrollPane = GuiBuilder.createScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void init(final Node parentNode,
                     final ListMap<? extends Node> nodeReferences,
                     final Callback callback,
                     final String nodeTypeName) {
        this.parentNode = parentNode;
        // Unchecked cast so that generic Node references can be added; the list passed in must
        // accept whatever Callback.newNodeReferenceInstance returns.
        this.nodeReferences = (ListMap<Node>) nodeReferences;
        this.callback = callback;
        this.nodeTypeName = nodeTypeName;

        // The model gets the same list, so changes made through either one show in the other.
        tableModel = new NodesTableModel(this.parentNode, this.nodeReferences, nodeTypeName);
        table.setModel(tableModel);

        //Set column widths
        table.getColumnModel().getColumn(0).setPreferredWidth(350);
    }

    /**
     * Guards the move actions: warns and returns false when several rows or none are selected.
     */
    private boolean checkOnlyOneItemIsSelected() {
        if (table.getSelectedRowCount() > 1) {
            GuiHelper.showWarning(this, "Selecione apenas um item.");
            return false;
        } else if (table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um item.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Selects and scrolls to the given reference, found with the list's indexOf; a reference that
     * is not in the list clears the selection instead.
     */
    public void selectNodeReference(Node nodeReference) {
        int index = nodeReferences.indexOf(nodeReference);

        if (index >= 0) {
            table.scrollCellToVisible(index, 0);
            table.setRowSelectionInterval(index, index);
        } else {
            table.clearSelection();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar1 = new javax.swing.JToolBar();
        jButtonAddNodeRefs = new javax.swing.JButton();
        jButtonRemoveNodeRef = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonMoveNodeRefUp = new javax.swing.JButton();
        jButtonMoveNodeRefDown = new javax.swing.JButton();

        // BorderLayout places the toolbar at PAGE_START here and the table's scroll pane at CENTER
        // in the constructor.
        setLayout(new java.awt.BorderLayout());

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonAddNodeRefs.setIcon(AppUiIcons.ADD);
        jButtonAddNodeRefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddNodeRefsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonAddNodeRefs);

        jButtonRemoveNodeRef.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveNodeRef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveNodeRefActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRemoveNodeRef);
        jToolBar1.add(jSeparator1);

        jButtonMoveNodeRefUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveNodeRefUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveNodeRefUpActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveNodeRefUp);

        jButtonMoveNodeRefDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveNodeRefDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveNodeRefDownActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveNodeRefDown);

        add(jToolBar1, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonAddNodeRefsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddNodeRefsActionPerformed
        try {
            // The flow gathers the candidates, drops those already referenced (matched by id),
            // lets the user choose in a dialog, then appends one new reference per chosen node.
            ListMap<? extends Node> possibleNodes = callback.getPossibleNodes();

            if (possibleNodes.size() == 0) {
                GuiHelper.showWarning(this, "Nenhum item está disponível para adição.");
            } else {
                ListMap<Node> availableNodes;
                availableNodes = new ArrayListMap();

                Set<String> usedNodesIds = new HashSet();

                // Collects the ids of the nodes that the current references resolve to; references
                // that resolve to null are skipped.
                for (Node nodeReference : nodeReferences) {
                    Node node = callback.getNodeFromReference(nodeReference);

                    if (node != null) {
                        usedNodesIds.add(node.getId());
                    }
                }

                // Keeps only candidates whose id is not yet used, so this action cannot add a
                // second reference to the same node.
                for (Node node : possibleNodes) {
                   if (!usedNodesIds.contains(node.getId())) {
                       availableNodes.add(node);
                   }
                }

                if (availableNodes.isEmpty()) {
                    GuiHelper.showWarning(this, "Todos os itens possíveis já foram adicionados.");
                } else {
                    NodesSelectionDialog dlg = new NodesSelectionDialog(SwingUtilities.getWindowAncestor(this));

                    // A true result means the user confirmed, and the chosen nodes are then read
                    // from the dialog.
                    if (dlg.showOkDialog(availableNodes, null, "Adição de Itens", "Selecione os itens a serem adicionados:", "Item", true)) {
                        List<Node> selectedNodes = dlg.getSelectedNodes();

                        for (Node node : selectedNodes) {
                            Node referenceNode = callback.newNodeReferenceInstance(node);
                            // New references go to the end of the list, in the order the dialog
                            // returns them.
                            nodeReferences.add(referenceNode);
                        }

                        tableModel.fireTableDataChanged();
                        // Scrolls to the last row, where the new references were appended.
                        table.scrollCellToVisible(table.getRowCount() - 1, 0);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in the callback or the dialog is shown as an error dialog instead of
            // leaving the event handler.
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonAddNodeRefsActionPerformed

    private void jButtonMoveNodeRefUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveNodeRefUpActionPerformed
        if (checkOnlyOneItemIsSelected()) {
            try {
                int index = table.getSelectedRow();

                if (index >= 0) {
                    int newIndex = tableModel.moveItemUp(index);

                    // The selection follows the moved row to its new index; after a failed move
                    // the selection stays where it was.
                    if (newIndex >= 0) {
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveNodeRefUpActionPerformed

    private void jButtonMoveNodeRefDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveNodeRefDownActionPerformed
        if (checkOnlyOneItemIsSelected()) {
            try {
                int index = table.getSelectedRow();

                if (index >= 0) {
                    // Same flow as the up action, using moveItemDown.
                    int newIndex = tableModel.moveItemDown(index);

                    if (newIndex >= 0) {
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveNodeRefDownActionPerformed

    private void jButtonRemoveNodeRefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveNodeRefActionPerformed
        // With no selection the user is warned; otherwise the user confirms once before all
        // selected rows are removed together.
        if (table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um ou mais itens.");
        } else if (table.getSelectedRow() >= 0) {
            if (GuiHelper.showConfirmation(this, "Confirma remoção do(s) iten(s) selecionado(s)?")) {
                tableModel.removeItems(table.getSelectedRows());
            }
        }
    }//GEN-LAST:event_jButtonRemoveNodeRefActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddNodeRefs;
    private javax.swing.JButton jButtonMoveNodeRefDown;
    private javax.swing.JButton jButtonMoveNodeRefUp;
    private javax.swing.JButton jButtonRemoveNodeRef;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
