/*
 * Keeps one JdbcDataInput and its three editing panels in step: the SQL editor, the input field
 * table and the preview. init gives each panel this mediator and loads it. A preview result comes
 * back through updateInputFieldsFromSqlQuery, which rebuilds the field list from the result
 * columns and refreshes the field table. The node's listener in the details panel calls
 * refreshSqlEditPanel when the connection changes.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcInputField;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandResult;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.ArrayList;
import java.util.List;

class JdbcDataInputDetailsMediator {

    /**
     * The node being edited; every panel reads it through getJdbcDataInput rather than holding its
     * own reference.
     */
    private JdbcDataInput jdbcDataInput;
    private ModelContext modelContext; 
    private SqlEditPanel sqlEditPanel;
    private JdbcInputFieldsPanel inputFieldsPanel;
    private JdbcPreviewPanel previewPanel;
    
    public JdbcDataInputDetailsMediator(JdbcDataInput jdbcDataInput, ModelContext modelContext, SqlEditPanel sqlEditPanel, JdbcInputFieldsPanel inputFieldsPanel,
            JdbcPreviewPanel previewPanel) {
        this.jdbcDataInput = jdbcDataInput;
        this.modelContext = modelContext;
        this.sqlEditPanel = sqlEditPanel;
        this.inputFieldsPanel = inputFieldsPanel;
        this.previewPanel = previewPanel;
    }
    
    public JdbcDataInput getJdbcDataInput() {
        return jdbcDataInput;
    }

    /**
     * Each setMediator must come before that panel's refresh, because refreshData reads the node
     * through the mediator. The preview is only cleared here, so opening the editor runs no query.
     */
    public void init() {
        sqlEditPanel.setMediator(this);
        sqlEditPanel.refreshData();
        
        inputFieldsPanel.setMediator(this);
        inputFieldsPanel.refreshData();
        
        previewPanel.setMediator(this);
        previewPanel.clearData();
    }
    
    public ModelContext getModelContext() {
        return modelContext;
    }

    /**
     * Linear scan that returns the first field whose name equals the given one, or null when none
     * matches.
     */
    private InputField getInputFieldWithName(ListMap<InputField> inFields, String name) {
        for (InputField inField : inFields)
            if (inField.getName().equals(name))
                return inField;
        return null;
    }

    public boolean updateInputFieldsFromSqlQuery(final SqlCommandResult result) throws AppException {
        try {
            final List<SqlColumn> columns = result.getColumns();
            final List<InputField> refreshedInputFields = new ArrayList<>();
            JdbcInputField inField;

            // The new list follows the result's column order, so a stored field whose column is
            // absent from the result is dropped.
            for (SqlColumn column : columns) {
                inField = (JdbcInputField) getInputFieldWithName(jdbcDataInput.getInputFields(), column.getName());
                // A stored field is reused only if its field type (compared with !=) and column
                // type name both match; two null type names count as a match. For example, stored
                // fields "id"/INTEGER and "name"/VARCHAR with result columns name VARCHAR, id
                // BIGINT give the old "name" field followed by a new "id" field.
                if ((inField == null) || (inField.getFieldType() != column.getFieldType()) ||
                        ((inField.getColumnTypeName() == null && column.getTypeName() != null) || (inField.getColumnTypeName() != null && !inField.getColumnTypeName().equals(column.getTypeName())))) {
                    inField = jdbcDataInput.getNewInputField(column.getName(), column.getTypeName(), column.getFieldType());
                }
                refreshedInputFields.add(inField);
            }

            // When nothing changed, the method returns false, so the field table is not reloaded
            // and the preview shows no notice.
            if (ListMaps.areListsEqual(jdbcDataInput.getInputFields(), refreshedInputFields)) {
                return false;
            }
            else {
                jdbcDataInput.getInputFields().clear();
                jdbcDataInput.getInputFields().addAll(refreshedInputFields);

                // The table is reloaded only after the list is replaced, so the new model shows
                // the new rows.
                inputFieldsPanel.refreshData();
                return true;
            }
        }
        catch (Exception ex) {
            // Any failure, including a stored field that is not a JdbcInputField, surfaces as an
            // AppException.
            throw new AppException("Erro na atualização dos campos de entrada.", ex);
        }
    }

    public void refreshSqlEditPanel() {
        sqlEditPanel.refreshData();
    }

    public void updatePreview() {
        previewPanel.updatePreview();
    }
    
}
