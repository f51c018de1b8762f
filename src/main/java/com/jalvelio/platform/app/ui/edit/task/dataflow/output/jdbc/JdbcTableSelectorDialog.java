/*
 * Lets the user pick a table of a JDBC output's connection in an OK/cancel dialog, and stores the
 * chosen table's complete name in the output. The model context is a static field that all
 * instances share; setModelContext has to run before showOkDialog so the tables panel can load
 * with it. The constructor builds the layout once. Each showOkDialog call adds a new tables panel
 * and then hands over to OkDialog's showOkDialog. The OK handler closes with true only after it
 * has stored a table name, and the cancel handler closes with false.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.connection.JdbcConnectionTablesPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;

import java.awt.BorderLayout;

public class JdbcTableSelectorDialog extends OkDialog {
    private JdbcDataOutput jdbcDataOutput;
    private JdbcConnectionTablesPanel tablesPanel;
    /**
     * Null until setModelContext is called; it is passed unchanged to every tables panel load.
     */
    private static ModelContext modelContext;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelMain;

    public static void setModelContext(ModelContext modelContext) {
        JdbcTableSelectorDialog.modelContext = modelContext;
    }

    /**
     * The owner may be null, as the item listener passes; setLocationRelativeTo(null) then centres
     * the dialog on the screen.
     */
    public JdbcTableSelectorDialog(java.awt.Window owner) {
        super(owner);
        initComponents();
        setLocationRelativeTo(owner);
    }

    public boolean showOkDialog(JdbcDataOutput jdbcDataOutput) {
        this.jdbcDataOutput = jdbcDataOutput;
        // The connection is checked first because both the title and the table load dereference
        // it.
        if (jdbcDataOutput.getJdbcConnection() == null) {
            throw new IllegalArgumentException("The jdbcConnection of the jdbcDataInput cannot be null.");
        }

        setTitle("Tabelas - " + jdbcDataOutput.getJdbcConnection().getName());
        tablesPanel = new JdbcConnectionTablesPanel();
        tablesPanel.load(modelContext, jdbcDataOutput.getJdbcConnection());
        // The tables fill the CENTER of the main panel, and the button row sits in its SOUTH.
        jPanelMain.add(tablesPanel, BorderLayout.CENTER);

        // The boolean tells the caller whether OK (true) or cancel (false) closed the dialog.
        return super.showOkDialog();
    }

    private void initComponents() {
        jPanelMain = new javax.swing.JPanel();
        jPanelButtons = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The preferred size of 600 by 400 fixes the dialog size through the pack() below.
        jPanelMain.setPreferredSize(new java.awt.Dimension(600, 400));
        jPanelMain.setLayout(new java.awt.BorderLayout());

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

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

        jPanelMain.add(jPanelButtons, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }

    /**
     * With no table selected, the dialog stays open and shows a warning. Otherwise it stores the
     * table's complete name, or "" when the table has a null name, and closes with true.
     */
    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
        SqlTable selectedTable = tablesPanel.getSelectedTable();
        if (selectedTable == null) {
            GuiHelper.showWarning(this, "Selecione uma tabela primeiro.");
        } else {
            if (selectedTable.getName() != null) {
                jdbcDataOutput.setDbTable(selectedTable.getCompleteTableName());
            } else {
                jdbcDataOutput.setDbTable("");
            }

            closeOkDialog(true);
        }
    }

    /**
     * Leaves dbTable as it was.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        closeOkDialog(false);
    }

    /**
     * Standalone preview. It tries the Nimbus look and feel and logs any failure, carrying on with
     * the default. It then builds the dialog on the event thread with a throwaway frame as owner
     * and exits the JVM when the window closes. Because no output is supplied, it shows only the
     * empty layout with its buttons.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JdbcTableSelectorDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JdbcTableSelectorDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JdbcTableSelectorDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JdbcTableSelectorDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JdbcTableSelectorDialog dialog = new JdbcTableSelectorDialog(new javax.swing.JFrame());
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });

                dialog.setVisible(true);
            }
        });
    }
}
