/*
 * Swing panel that lists the input fields of a variable-text file input in an editable property
 * table, with toolbar actions to clear every field and to ask the mediator to refresh the preview.
 * A caller passes in the FileDataInput through setFileDataInput, which builds a table model over
 * that object's field list, so edits in the table write straight into those fields. refreshData
 * and the remove-all action rebuild the model the same way. selectInputField relies on table rows
 * following the order of that list.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class VariableTextInputFieldsPanel extends FileInputFieldsPanel {

    private JScrollPane jScrollPane;
    private PropertyTable jTable;
    private javax.swing.JButton jButtonRemoveAll;
    private javax.swing.JButton jButtonUpdatePreview;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar jToolBar;

    private VariableTextInputFieldsTableModel fieldsTableModel;
    private FileDataInput fileDataInput;

    /** Creates new form VariableTextInputFieldsPanel */
    public VariableTextInputFieldsPanel() {
        // The toolbar is built first and goes at the top; the table is created afterwards and
        // placed in the center. No model of ours is set until setFileDataInput is called.
        initComponents();
        GuiBuilder.configureToolBar(jToolBar);
        jTable = new PropertyTable();
        // Auto-resize is off so the preferred widths set in refreshTable are kept and wide content
        // scrolls sideways instead of being squeezed.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jScrollPane = GuiBuilder.createScrollPane(jTable);
        add(jScrollPane, BorderLayout.CENTER);
    }

    @Override
    public void setFileDataInput(FileDataInput fileDataInput) {
        this.fileDataInput = fileDataInput;
        refreshTable();
    }

    @Override
    public void selectInputField(InputField inputField) {
        // Needs setFileDataInput to have been called first. The row index equals the list index
        // because the model serves rows straight from getInputFields(); a field not in the list
        // gives -1 and nothing is selected.
        int index = fileDataInput.getInputFields().indexOf(inputField);
        if (index >= 0) {
            jTable.setRowSelectionInterval(index, index);
            jTable.scrollCellToVisible(index, 0);
        }
    }

    @Override
    public void refreshData() {
        refreshTable();
    }

    private void refreshTable() {
        // A fresh model is built on each call, so a changed field list or file type is picked up.
        // The widths are set after setModel so they apply to the columns of the new model, whose
        // four columns (#, enabled, name, type) get 30, 80, 300 and 200.
        fieldsTableModel = new VariableTextInputFieldsTableModel(fileDataInput);
        jTable.setModel(fieldsTableModel);
        jTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        jTable.getColumnModel().getColumn(1).setPreferredWidth(80);
        jTable.getColumnModel().getColumn(2).setPreferredWidth(300);
        jTable.getColumnModel().getColumn(3).setPreferredWidth(200);
    }

    @Override
    public FileDataInput getFileDataInput() {
        return fileDataInput;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jToolBar = new javax.swing.JToolBar();
        jButtonUpdatePreview = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonRemoveAll = new javax.swing.JButton();

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        jToolBar.setRollover(true);

        jButtonUpdatePreview.setIcon(AppUiIcons.RELOAD);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jButtonUpdatePreview.setText(bundle.getString("ACTION_REFRESH")); // NOI18N
        jButtonUpdatePreview.setFocusable(false);
        jButtonUpdatePreview.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jButtonUpdatePreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdatePreviewActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonUpdatePreview);
        jToolBar.add(jSeparator1);

        jButtonRemoveAll.setIcon(AppUiIcons.TRASHCAN);
        jButtonRemoveAll.setText(bundle.getString("VariableTextInputFieldsPanel_ACTION_REMOVE_ALL")); // NOI18N
        jButtonRemoveAll.setFocusable(false);
        jButtonRemoveAll.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jButtonRemoveAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonRemoveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveAllActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonRemoveAll);

        add(jToolBar, java.awt.BorderLayout.PAGE_START);
    }

    private void jButtonRemoveAllActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The list owned by the FileDataInput is cleared, so the removal reaches the input
            // itself; the rebuilt table then shows zero rows. Any exception only produces a
            // generic error message.
            if (GuiHelper.showConfirmation(this, AppUiBundle.getString("VariableTextInputFieldsPanel_MESSAGE_CONFIRMATION_REMOVE_ALL"))) {
                fileDataInput.getInputFields().clear();
                refreshData();
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, AppUiBundle.getString("VariableTextInputFieldsPanel_MESSAGE_ERROR_REMOVING"));
        }
    }

    private void jButtonUpdatePreviewActionPerformed(java.awt.event.ActionEvent evt) {
        // The cursor reset sits in finally so a failing preview update does not leave the wait
        // cursor on.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            getMediator().updatePreview();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
