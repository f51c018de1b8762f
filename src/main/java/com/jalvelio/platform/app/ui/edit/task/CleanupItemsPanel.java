/*
 * Edits the item list of a Cleanup in a table, with a toolbar for adding, removing and reordering
 * items. setCleanup builds the table model, and every button handler and selectCleanupItem work
 * through that model and its cleanup, so setCleanup must run before any of them. After an add or a
 * move, the handler reselects the affected row and scrolls it into view. Failures are shown in an
 * error dialog.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.task.Cleanup;
import com.jalvelio.platform.core.node.task.CleanupItem;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;

class CleanupItemsPanel extends javax.swing.JPanel {

    /**
     * Cleanup being edited. selectCleanupItem reads it to find rows, and row positions match
     * positions in its item list.
     */
    private Cleanup cleanup;

    private PropertyTable table;

    private CleanupItemsTableModel tableModel;

    public CleanupItemsPanel() {
        initComponents();
        GuiBuilder.configureToolBar(jToolBarItems);
        table = new PropertyTable();
        // Columns keep the widths set in setCleanup instead of being stretched to fit the
        // viewport, so the scroll pane scrolls sideways when they are wider.
        table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
        jPanelMain.add(scrollPane, BorderLayout.CENTER);
    }

    public void setCleanup(Cleanup cleanup) {
        this.cleanup = cleanup;

        tableModel = new CleanupItemsTableModel(cleanup);
        table.setModel(tableModel);

        // Widths are set after setModel because installing a model can rebuild the table's
        // columns. The first, unlabelled column is kept narrow at 25, and the element and filter
        // columns get 250 each.
        table.getColumnModel().getColumn(0).setPreferredWidth(25);
        table.getColumnModel().getColumn(1).setPreferredWidth(250);
        table.getColumnModel().getColumn(2).setPreferredWidth(250);
    }

    public void selectCleanupItem(CleanupItem cleanupItem) {
        // List position equals row index, since the model reads row n from item n. indexOf gives
        // -1 for an item that is not in this cleanup, and the selection is then cleared rather
        // than left on an unrelated row.
        int index = cleanup.getItems().indexOf(cleanupItem);
        if (index >= 0) {
            table.setRowSelectionInterval(index, index);
            table.scrollCellToVisible(index, 0);
        } else {
            table.clearSelection();
        }
    }

    /**
     * Warns and returns false unless exactly one row is selected. Multiple selection is checked
     * first, so a multi-row selection gets the "only one" warning. The move handlers use this
     * because they act on a single row.
     */
    private boolean checkOnlyOneItemIsSelected() {
        if (table.getSelectedRowCount() > 1) {
            GuiHelper.showWarning(this, "Selecione apenas um item.");
            return false;
        }
        if (table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um item.");
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new javax.swing.JPanel();
        jToolBarItems = new javax.swing.JToolBar();
        jButtonAddItem = new javax.swing.JButton();
        jButtonRemoveItem = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonMoveItemUp = new javax.swing.JButton();
        jButtonMoveItemDown = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jPanelMain.setLayout(new java.awt.BorderLayout());

        jToolBarItems.setFloatable(false);
        jToolBarItems.setRollover(true);

        jButtonAddItem.setIcon(AppUiIcons.ADD);
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jButtonAddItem.setToolTipText(bundle.getString("ACTION_ADD")); // NOI18N
        jButtonAddItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddItemActionPerformed(evt);
            }
        });
        jToolBarItems.add(jButtonAddItem);

        jButtonRemoveItem.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveItem.setToolTipText(bundle.getString("ACTION_REMOVE")); // NOI18N
        jButtonRemoveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveItemActionPerformed(evt);
            }
        });
        jToolBarItems.add(jButtonRemoveItem);

        jToolBarItems.add(jSeparator1);

        jButtonMoveItemUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveItemUp.setToolTipText(bundle.getString("ACTION_MOVE_UP")); // NOI18N
        jButtonMoveItemUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveItemUpActionPerformed(evt);
            }
        });
        jToolBarItems.add(jButtonMoveItemUp);

        jButtonMoveItemDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveItemDown.setToolTipText(bundle.getString("ACTION_MOVE_DOWN")); // NOI18N
        jButtonMoveItemDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveItemDownActionPerformed(evt);
            }
        });
        jToolBarItems.add(jButtonMoveItemDown);

        jPanelMain.add(jToolBarItems, java.awt.BorderLayout.PAGE_START);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonRemoveItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveItemActionPerformed
        // Any non-empty selection is accepted here, unlike the move buttons. After confirmation,
        // all selected rows go to the model in one call, which removes them and refreshes the
        // table.
        if (table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um ou mais itens.");
        } else if ((table.getSelectedRow() >= 0)
                && GuiHelper.showConfirmation(this, "Confirma remoção do(s) itens(s) selecionado(s)?")) {
            tableModel.removeItems(table.getSelectedRows());
        }
    }//GEN-LAST:event_jButtonRemoveItemActionPerformed

    private void jButtonMoveItemDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveItemDownActionPerformed
        // A negative new index from the model is treated as no move, so the selection stays where
        // it was. For example, moving row 2 down with a result of 3 reselects row 3 and scrolls it
        // into view.
        if (checkOnlyOneItemIsSelected()) {
            try {
                int index = table.getSelectedRow();
                if (index >= 0) {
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
    }//GEN-LAST:event_jButtonMoveItemDownActionPerformed

    private void jButtonMoveItemUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveItemUpActionPerformed
        // Same flow as moving down: moving row 2 up with a result of 1 reselects row 1, and a
        // negative result leaves the selection unchanged.
        if (checkOnlyOneItemIsSelected()) {
            try {
                int index = table.getSelectedRow();
                if (index >= 0) {
                    int newIndex = tableModel.moveItemUp(index);
                    if (newIndex >= 0) {
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveItemUpActionPerformed

    private void jButtonAddItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddItemActionPerformed
        try {
            // The model appends the new item at the end of the list, so the last row is the new
            // one. With 3 items before the click, the row count becomes 4 and row 3 is selected.
            tableModel.addItem();
            int index = table.getRowCount() - 1;
            table.setRowSelectionInterval(index, index);
            table.scrollCellToVisible(index, 0);
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonAddItemActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddItem;
    private javax.swing.JButton jButtonMoveItemDown;
    private javax.swing.JButton jButtonMoveItemUp;
    private javax.swing.JButton jButtonRemoveItem;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar jToolBarItems;
    // End of variables declaration//GEN-END:variables

}
