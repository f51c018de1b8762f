/*
 * Shows the node's input fields in a property table, under a toolbar whose refresh button runs the
 * preview through the mediator. refreshData builds a new table model each time it is called.
 * setMediator must come before refreshData, selectInputField or a button click, since all three
 * read through the mediator.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class JdbcInputFieldsPanel extends JPanel {

    private JdbcDataInputDetailsMediator mediator;
    private PropertyTable table;
    private JScrollPane scrollPane;

    public JdbcInputFieldsPanel() {
        initComponents();

        GuiBuilder.configureToolBar(jToolBar);

        // Auto-resize is turned off so the preferred widths set in refreshData are kept and the
        // table scrolls sideways.
        table = new PropertyTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollPane = GuiBuilder.createScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setMediator(JdbcDataInputDetailsMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * The columns are name, column type and field type, given preferred widths of 250, 150 and
     * 200. The scroll pane is hidden when the model reports fewer than two columns.
     */
    public void refreshData() {
        table.setModel(new JdbcInputFieldsTableModel(mediator.getJdbcDataInput()));
        if (table.getColumnCount() >= 2) {
            table.getColumnModel().getColumn(0).setPreferredWidth(250);
            table.getColumnModel().getColumn(1).setPreferredWidth(150);
            table.getColumnModel().getColumn(2).setPreferredWidth(200);
            scrollPane.setVisible(true);
        }
        else {
            scrollPane.setVisible(false);
        }
    }

    /**
     * The row index is the field's position in the node's list, which is also the row order of the
     * table model. A field that is not in the list (index -1) is ignored.
     */
    public void selectInputField(InputField inputField) {
        final int index = mediator.getJdbcDataInput().getInputFields().indexOf(inputField);
        if (index >= 0) {
            table.setRowSelectionInterval(index, index);
            table.scrollCellToVisible(index, 0);
        }
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar = new javax.swing.JToolBar();
        jButtonUpdatePreview = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jToolBar.setRollover(true);

        jButtonUpdatePreview.setIcon(AppUiIcons.RELOAD);
        // ResourceBundle.getBundle throws MissingResourceException if this bundle cannot be found,
        // and getString throws the same exception for a missing key.
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle");
        jButtonUpdatePreview.setText(bundle.getString("ACTION_REFRESH")); // NOI18N
        jButtonUpdatePreview.setFocusable(false);
        jButtonUpdatePreview.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jButtonUpdatePreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdatePreviewActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonUpdatePreview);

        add(jToolBar, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The wait cursor is restored in finally, so an exception from the preview cannot leave it
     * stuck.
     */
    private void jButtonUpdatePreviewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUpdatePreviewActionPerformed
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            mediator.updatePreview();
        }
        finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }//GEN-LAST:event_jButtonUpdatePreviewActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonUpdatePreview;
    private javax.swing.JToolBar jToolBar;
    // End of variables declaration//GEN-END:variables
}
