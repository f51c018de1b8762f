/*
 * Shows a list of enum values as a two-column table with a check box per row and lets the user
 * tick the ones to keep. The constructor builds the layout and the toolbar once. Each showOkDialog
 * call installs a fresh QualifiersTableModel and returns the OK/cancel result from OkDialog. The
 * OK button goes through validateData, which refuses an empty selection. getSelectedQualifiers
 * reads the ticks back from that same model, so it only has meaning after showOkDialog has run.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class OutputQualifiersSelectionDialog extends OkDialog {

    private final PropertyTable table;
    /**
     * Replaced on every showOkDialog call and null until the first one, so getSelectedQualifiers
     * and validateData must not run before it.
     */
    private QualifiersTableModel tableModel;
    private final TableMarkUnmarkHelper markUnmarkHelper;

    public OutputQualifiersSelectionDialog(Window owner) {
        super(owner);
        initComponents();
        GuiBuilder.configureToolBar(jToolBar);

        // The table starts with no model; its model is set in showOkDialog. Auto-resize is off so
        // the column widths set there hold, and the scroll pane takes any overflow.
        table = new PropertyTable();
        table.setAutoResizeMode(PropertyTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
        jPanelTable.add(scrollPane, BorderLayout.CENTER);

        // Column index 0 is the check-box column of QualifiersTableModel, so the toolbar popup
        // marks and unmarks the selection flags.
        markUnmarkHelper = new TableMarkUnmarkHelper(table, 0);
        jToolBar.add(GuiBuilder.createTableMarkToolBarPopupButton(markUnmarkHelper));

        pack();
        setLocationRelativeTo(owner);
    }

    public boolean showOkDialog(List<Enum> possibleOutputQualifiers, List<Enum> selectedOutputQualifiers) {
        // An empty list is rejected before any model is built, so the user is never shown a dialog
        // whose OK button could never pass validateData.
        if (possibleOutputQualifiers.isEmpty()) {
            throw new IllegalArgumentException("Pelo menos um item deve estar disponível para seleção.");
        }

        // Any exception here, from the model, the column setup or the dialog itself, is rethrown
        // as a RuntimeException with the cause attached.
        try {
            tableModel = new QualifiersTableModel(possibleOutputQualifiers, selectedOutputQualifiers);
            table.setModel(tableModel);
            // Widths are set after setModel because the columns come from the model just
            // installed: 50 for the check box and 220 for the value. The pack call then refits the
            // dialog.
            table.getColumnModel().getColumn(0).setPreferredWidth(50);
            table.getColumnModel().getColumn(1).setPreferredWidth(220);
            pack();

            return super.showOkDialog();
        } catch (Exception ex) {
            throw new RuntimeException("Erro ao abrir tela de seleção de itens.", ex);
        }
    }

    /**
     * Returns the ticked values in the order of the list given to showOkDialog. It fails before
     * the first showOkDialog because tableModel is still null.
     */
    public List<Enum> getSelectedQualifiers() {
        return tableModel.getSelectedQualifiers();
    }

    /**
     * Called only by the OK handler. With no row ticked it warns and returns false, which keeps
     * the dialog open.
     */
    private boolean validateData() {
        if (tableModel.isSelectionEmpty()) {
            GuiHelper.showWarning(this, "Pelo menos 1 item deve ser selecionado.");
            return false;
        }

        return true;
    }

    /**
     * Este método é chamado dentro do construtor para inicializar o formulário.
     */
     private void initComponents() {//GEN-BEGIN:initComponents
         java.awt.GridBagConstraints gridBagConstraints;

         jLabelText = new javax.swing.JLabel();
         jPanelTable = new javax.swing.JPanel();
         jPanelButtons = new javax.swing.JPanel();
         jButtonOk = new javax.swing.JButton();
         jButtonCancel = new javax.swing.JButton();
         jToolBar = new javax.swing.JToolBar();

         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
         setTitle("Saídas do componente");
         getContentPane().setLayout(new java.awt.GridBagLayout());

         jLabelText.setFont(jLabelText.getFont());
         jLabelText.setText("Selecione as saídas a serem carregadas:");
         gridBagConstraints = new java.awt.GridBagConstraints();
         gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
         gridBagConstraints.insets = new java.awt.Insets(8, 8, 2, 8);
         getContentPane().add(jLabelText, gridBagConstraints);

         // This panel is the only grid cell with weights, and it fills both ways, so it takes all
         // extra space when the dialog grows. The minimum size keeps the table usable.
         jPanelTable.setMinimumSize(new java.awt.Dimension(250, 150));
         jPanelTable.setPreferredSize(new java.awt.Dimension(300, 200));
         jPanelTable.setLayout(new java.awt.BorderLayout());
         gridBagConstraints = new java.awt.GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 2;
         gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
         gridBagConstraints.weightx = 1.0;
         gridBagConstraints.weighty = 1.0;
         getContentPane().add(jPanelTable, gridBagConstraints);

         jButtonOk.setText("Ok");
         jButtonOk.addActionListener(new java.awt.event.ActionListener() {
             public void actionPerformed(java.awt.event.ActionEvent evt) {
                 jButtonOkActionPerformed(evt);
             }
         });
         jPanelButtons.add(jButtonOk);

         jButtonCancel.setText("Cancelar");
         jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
             public void actionPerformed(java.awt.event.ActionEvent evt) {
                 jButtonCancelActionPerformed(evt);
             }
         });
         jPanelButtons.add(jButtonCancel);

         gridBagConstraints = new java.awt.GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 3;
         gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
         getContentPane().add(jPanelButtons, gridBagConstraints);

         jToolBar.setRollover(true);
         // The toolbar is added last, but its gridy of 1 places it between the label and the
         // table.
         gridBagConstraints = new java.awt.GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
         getContentPane().add(jToolBar, gridBagConstraints);

         pack();
     }//GEN-END:initComponents

    /**
     * closeOkDialog(true) is reached only when validateData passes; otherwise the dialog stays
     * open behind the warning.
     */
    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        if (validateData()) {
            closeOkDialog(true);
        }
    }//GEN-LAST:event_jButtonOkActionPerformed

    /**
     * Closes with false and skips validateData.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JLabel jLabelText;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelTable;
    private javax.swing.JToolBar jToolBar;
    // End of variables declaration//GEN-END:variables

}
