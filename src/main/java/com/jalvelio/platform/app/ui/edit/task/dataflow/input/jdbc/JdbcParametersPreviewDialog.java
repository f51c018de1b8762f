package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.util.OkDialog;

import java.awt.Window;
import java.util.List;
import java.util.Map;

/**
 * Diálogo para informar os valores dos parâmetros de uma query SQL.
 */
public class JdbcParametersPreviewDialog extends OkDialog {

    /**
     * Construtor que recebe como parâmetros a janela pai e os parâmetros da query.
     *
     * @param parent janela pai
     * @param parameters nomes dos parâmetros da query
     */
    public JdbcParametersPreviewDialog(Window parent, List<String> parameters) {
        super(parent);
        initComponents();
        
        setTitle("Parâmetros da Query");

        // Replaces the placeholder model set by initComponents. getParametersMap depends on the
        // table keeping this JdbcParametersTableModel.
        jTable1.setModel(new JdbcParametersTableModel(parameters));
        
        // Called after pack in initComponents, so the dialog is positioned using its final size.
        setLocationRelativeTo(parent);
    }

    /**
     * Only calls super. Declaring it here makes the protected method callable from other classes
     * in this package, such as JdbcPreviewPanel.
     */
    @Override
    protected boolean showOkDialog() {
        return super.showOkDialog();
    }
    
    /**
     * Returns the value entered for each parameter name. It is meant to be read after the dialog
     * has closed with Ok.
     */
    public Map<String, String> getParametersMap() {
        return ((JdbcParametersTableModel)jTable1.getModel()).getParametersMap();
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        // Closing through the window frame disposes the dialog rather than just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonCancel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTable1);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        // The value still being typed is committed before closing.
        if (jTable1.isEditing()) {
            jTable1.getCellEditor().stopCellEditing();
        }
        closeOkDialog(true);
    }//GEN-LAST:event_jButtonOkActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    // End of variables declaration//GEN-END:variables

}
