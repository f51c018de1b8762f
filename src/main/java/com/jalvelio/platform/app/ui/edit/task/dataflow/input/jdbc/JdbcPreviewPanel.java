/*
 * Runs the node's SQL query on its JDBC connection in an ActivityDialog, with at most
 * MAX_ROW_COUNT rows requested, and shows the result in a table. For a JdbcDataSearch it first
 * asks for parameter values and puts them into the query text. When the result has rows, its
 * columns are passed to the mediator, which may replace the node's input fields. setMediator must
 * be called before updatePreview.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.edit.DefaultFieldTypeTableCellRenderer;
import com.jalvelio.platform.app.ui.edit.task.SqlCommandResultSetTableModel;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataSearch;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandResult;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

class JdbcPreviewPanel extends JPanel {

    /**
     * Passed as the row limit of every SqlCommandOperation this panel builds.
     */
    private static final int MAX_ROW_COUNT = 1000;
    private JdbcDataInputDetailsMediator mediator;

    public JdbcPreviewPanel() {
        initComponents();

        // Null until setMediator; updatePreview and the activity both go through it.
        mediator = null;

        jTablePreview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTablePreview.setCellSelectionEnabled(true);

        GuiBuilder.configureScrollPane(jScrollPanePreview);
    }

    public void setMediator(JdbcDataInputDetailsMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Removes the table from the viewport so nothing stale shows, both when the editor opens and
     * before each run.
     */
    public void clearData() {
        jScrollPanePreview.setViewportView(null);
    }

    public void updatePreview() {
        // The connection is checked first, then the query text. Each failed check shows a warning
        // and returns before the table is touched.
        if (mediator.getJdbcDataInput().getJdbcConnection() == null) {
            GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_A_PROPERTY_MUST_BE_DEFINED", mediator.getJdbcDataInput().getProperties().getById("jdbcConnectionId").getName()));
            return;
        }

        if (mediator.getJdbcDataInput().getSqlQuery().isEmpty()) {
            GuiHelper.showWarning(this, "A Query SQL precisa ser definida.");
            return;
        }
        
        // Stays null for inputs that are not a JdbcDataSearch, in which case the activity runs the
        // stored query unchanged.
        String query = null;
        if (mediator.getJdbcDataInput() instanceof JdbcDataSearch) {
            List<String> parameters = ((JdbcDataSearch)mediator.getJdbcDataInput()).getSqlQueryParameters();
            JdbcParametersPreviewDialog parametersDialog = new JdbcParametersPreviewDialog(SwingUtilities.getWindowAncestor(this), parameters);
            
            // Cancel ends the preview without running anything.
            if (!parametersDialog.showOkDialog())
                return; // cancel
            
            Map<String,String> parametersMap = parametersDialog.getParametersMap();
            
            query = mediator.getJdbcDataInput().getSqlQuery();
            // String.replace changes every occurrence: "WHERE id = {{id}}" with id set to 42
            // becomes "WHERE id = 42". The value goes in as typed. A parameter left null or empty
            // keeps its "{{id}}" placeholder in the text.
            for (Map.Entry<String,String> parameterSet : parametersMap.entrySet()) {
                String parameter = parameterSet.getKey();
                String value = parameterSet.getValue();
                if ((value != null) && (!value.isEmpty())) {
                    query = query.replace("{{"  + parameter + "}}", value);
                }
            }
            
        }
        
        try {
            // The wait cursor is set inside the try, so the finally block restores it on every
            // path.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            clearData();

            ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
            SqlQueryPreviewActivity sqlQueryPreviewActivity = new SqlQueryPreviewActivity();
            if (query != null)
                sqlQueryPreviewActivity.setParameterQuery(query);
            
            // The error and result are read as soon as run returns. The activity reports failure
            // through setError instead of throwing.
            activityDialog.run(sqlQueryPreviewActivity);
            if (sqlQueryPreviewActivity.getError() != null) {
                GuiHelper.showError(this, sqlQueryPreviewActivity.getError());
            }
            else {
                // get the activity results
                SqlCommandResult result = sqlQueryPreviewActivity.getSqlCommandResult();

                jTablePreview.setModel(new SqlCommandResultSetTableModel(result));

                // configure to each table column a cell renderer related to its field type
                List<FieldType> fieldTypes = new ArrayList<>();
                for (SqlColumn sqlColumn : result.getColumns()) {
                    fieldTypes.add(sqlColumn.getFieldType());
                }
                DefaultFieldTypeTableCellRenderer cellRenderer = new DefaultFieldTypeTableCellRenderer(fieldTypes);
                for (int i = 0; i < jTablePreview.getColumnCount(); i++) {
                    jTablePreview.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
                }

                // The table goes back into the viewport because clearData removed it.
                jScrollPanePreview.setViewportView(jTablePreview);
                
                // Input fields change only when rows were returned. An empty result leaves them as
                // they are, even if its columns differ.
                if (result.getRowCount() > 0) {
                    if (mediator.updateInputFieldsFromSqlQuery(result)) {
                        GuiHelper.showInformation(this, "Os Campos de Entrada foram alterados.");
                    }
                }
                else {
                    GuiHelper.showInformation(this, "Nenhum registro encontrado.");
                }
            }    
        }
        catch (Exception ex) {
            GuiHelper.showError(this, "Erro na visualização dos dados.", ex);
        }
        finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
    }
    
    /**
     * Work done inside the ActivityDialog. It builds a SqlCommandOperation from the model id, the
     * connection id, the query and the row limit, and runs it through the engine service. It keeps
     * the result, or records the error and leaves the result null.
     */
    private class SqlQueryPreviewActivity extends AbstractActivityRunnable implements ActivityRunnable {

        private String parameterQuery;
        private SqlCommandResult sqlCommandResult = null;
        
        
        public SqlQueryPreviewActivity() {
            this.parameterQuery = null;
        }

        public void setParameterQuery(String parameterQuery) {
            this.parameterQuery = parameterQuery;
        }
        
        public SqlCommandResult getSqlCommandResult() {
            return sqlCommandResult;
        }
        
        @Override
        public String getStatusText() {
            return "Executanto Query SQL...";
        }

        @Override
        public void run() {
            try {
                SqlCommandOperation operation;
                // A null parameterQuery means no substitution happened, so the stored query is
                // used.
                if (parameterQuery == null)
                    operation = new SqlCommandOperation(mediator.getModelContext().getModel().getId(), mediator.getJdbcDataInput().getJdbcConnection().getId(), mediator.getJdbcDataInput().getSqlQuery(), MAX_ROW_COUNT);
                else
                    operation = new SqlCommandOperation(mediator.getModelContext().getModel().getId(), mediator.getJdbcDataInput().getJdbcConnection().getId(), parameterQuery, MAX_ROW_COUNT);
                
                sqlCommandResult = (SqlCommandResult)mediator.getModelContext().getEngineService().executeOperation(operation);
            
            }
            catch (Exception ex) {
                // The failure is recorded rather than thrown, so updatePreview can show it after
                // the dialog returns.
                setError(new RuntimeException("Erro na execução da Query SQL.", ex));
            }
        }
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelPreviewButtons1 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jScrollPanePreview = new javax.swing.JScrollPane();
        jTablePreview = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        jPanelPreviewButtons1.setOpaque(false);
        jPanelPreviewButtons1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 4));

        jLabel4.setFont(jLabel4.getFont().deriveFont(jLabel4.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel4.setText("Visualização:");
        jPanelPreviewButtons1.add(jLabel4);

        add(jPanelPreviewButtons1, java.awt.BorderLayout.PAGE_START);

        jTablePreview.setModel(new javax.swing.table.DefaultTableModel(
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
        // The table is placed here, but the mediator's init clears the viewport, so it stays
        // hidden until the first successful preview.
        jScrollPanePreview.setViewportView(jTablePreview);

        add(jScrollPanePreview, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanelPreviewButtons1;
    private javax.swing.JScrollPane jScrollPanePreview;
    private javax.swing.JTable jTablePreview;
    // End of variables declaration//GEN-END:variables
}
