/*
 * Lets the user pick a table from a data input's JDBC connection and writes a SELECT of that
 * table's selected columns into the data input's SQL query. The constructor builds the fixed
 * layout: a main panel with a right-aligned button row. showOkDialog must be called next; it
 * stores the data input, loads a JdbcConnectionTablesPanel for the connection into the centre of
 * the main panel and shows the dialog. "Gerar SQL" reads the table and columns from that panel,
 * asks before overwriting a non-empty query, sets the new query and closes with true. The close
 * button closes with false.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.connection.JdbcConnectionTablesPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataInput;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Diálogo que contém o construtor gráfico de consulta SQL.
 * 
 * @see JdbcDataInput#getSqlQuery() 
 */
public class SqlBuilderDialog extends OkDialog {
    
    /**
     * Data input whose query gets replaced. It is set by showOkDialog and read by the generate
     * handler, so that handler relies on showOkDialog having run.
     */
    private JdbcDataInput jdbcDataInput;
    
    /**
     * Created anew on each showOkDialog call. The generate handler reads the selected table and
     * its selected columns from it.
     */
    private JdbcConnectionTablesPanel tablesPanel;
    
    /** Cria uma nova instância. */
    public SqlBuilderDialog(Window owner) {
        super(owner);
        initComponents();
        // Runs after initComponents has packed the dialog, so its size is known when it is centred
        // on the owner.
        setLocationRelativeTo(owner);
    }
    
    /**
     * Mostra e retorna a intenção do usuário.
     * 
     * @param jdbcDataInput The jdbcDataInput, its jdbcConnection not null.
     * @return True se o usuário clicar "Ok", false caso contrário
     */
    public boolean showOkDialog(ModelContext modelContext, JdbcDataInput jdbcDataInput) {
        this.jdbcDataInput = jdbcDataInput;
        
        // Checked before the title and the table loading, because both dereference the connection.
        if (jdbcDataInput.getJdbcConnection() == null) 
            throw new IllegalArgumentException("The jdbcConnection of the jdbcDataInput cannot be null.");
        
        setTitle("Tabelas - " + jdbcDataInput.getJdbcConnection().getName());

        tablesPanel = new JdbcConnectionTablesPanel();
        tablesPanel.load(modelContext, jdbcDataInput.getJdbcConnection());
        // The table panel takes the centre, and the button row added in initComponents stays at
        // the bottom (PAGE_END).
        jPanelMain.add(tablesPanel, BorderLayout.CENTER);
        
        // The result comes from the superclass dialog. The handlers below close it with true after
        // generating SQL and with false on close.
        return super.showOkDialog();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // The bundle supplies only the close button's label here.
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N

        jPanelMain = new JPanel();
        jPanelButtons = new JPanel();
        jButtonGenerateSql = new JButton();
        jButtonClose = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanelMain.setMinimumSize(new Dimension(150, 150));
        // pack() in initComponents sizes the dialog from this 600x400 preferred size.
        jPanelMain.setPreferredSize(new Dimension(600, 400));
        jPanelMain.setLayout(new BorderLayout());

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButtonGenerateSql.setText("Gerar SQL");
        jButtonGenerateSql.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGenerateSqlActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonGenerateSql);

        jButtonClose.setText(bundle.getString("ACTION_CLOSE")); // NOI18N
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonClose);

        jPanelMain.add(jPanelButtons, BorderLayout.PAGE_END);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Closing with false leaves the data input's query untouched.
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonGenerateSqlActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGenerateSqlActionPerformed

        // With no table selected there is nothing to build, so a warning is shown and the dialog
        // stays open.
        SqlTable selectedTable = tablesPanel.getSelectedTable();
        if (selectedTable == null) {
            GuiHelper.showWarning(this, "Selecione uma tabela primeiro.");
            return;
        }
        
        //Verifica se deve substituir a query
        if (jdbcDataInput.getSqlQuery() != null && !jdbcDataInput.getSqlQuery().isEmpty()) {
            // Declining keeps the old query and leaves the dialog open so another table can be
            // picked.
            if (!GuiHelper.showConfirmation(this, 
                    "Confirma a substituição da Query SQL por uma nova para leitura da tabela '" 
                    + selectedTable.getQualifiedName() + "'?"))
                return;
        }
        
        //Gera o SQL
        StringBuilder sql = new StringBuilder();
        // Example: columns ID and NAME of table S.T produce "SELECT\n ID,\n NAME\nFROM\n S.T", one
        // column per indented line.
        sql.append("SELECT");
        for (SqlColumn sqlColumn : tablesPanel.getSelectedTableColumns()) {
            sql.append("\n ");
            sql.append(sqlColumn.getName());
            sql.append(",");
        }
        // Drops the comma appended after the last column.
        sql.setLength(sql.length()-1);
        sql.append("\nFROM\n ");
        // The qualified name is used so the query names the table the same way as the confirmation
        // message.
        sql.append(selectedTable.getQualifiedName());
        
        //Substitui a query no jdbcDataInput
        jdbcDataInput.setSqlQuery(sql.toString());
        
        //Finaliza
        closeOkDialog(true);
    }//GEN-LAST:event_jButtonGenerateSqlActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonClose;
    private JButton jButtonGenerateSql;
    private JPanel jPanelButtons;
    private JPanel jPanelMain;
    // End of variables declaration//GEN-END:variables

}
