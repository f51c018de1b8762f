/*
 * Editor for the JdbcFieldMapping list of a JDBC data output, shown as a table with toolbar
 * actions for add, remove, move up, move down and refresh. setJdbcDataOutput must be called before
 * any action, because it stores the output and installs a table model over it. To add, the panel
 * asks the engine for the target table's columns, drops those already mapped and lets the user
 * pick from the rest. It then appends one mapping per pick and refreshes references and the table.
 * Removing and reordering go through the table model.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcFieldMapping;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class JdbcDataOutputMappingPanel extends JPanel {

    /**
     * Each toolbar action only sets its label and icon and forwards to the matching method of this
     * panel.
     */
    private class AddAction extends AbstractAction {
        public AddAction() {
            putValue(Action.NAME, AppUiBundle.ACTION_ADD);
            putValue(Action.SMALL_ICON, AppUiIcons.ADD);
        }
        public void actionPerformed(ActionEvent e) {
            addMapping();
        }
    }

    private class RemoveAction extends AbstractAction {
        public RemoveAction() {
            putValue(Action.NAME, AppUiBundle.ACTION_REMOVE);
            putValue(Action.SMALL_ICON, AppUiIcons.REMOVE);
        }
        public void actionPerformed(ActionEvent e) {
            removeMapping();
        }
    }

    private class MoveUpAction extends AbstractAction {
        public MoveUpAction() {
            putValue(Action.NAME, AppUiBundle.ACTION_MOVE_UP);
            putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_UP);
        }
        public void actionPerformed(ActionEvent e) {
            moveUp();
        }
    }

    private class MoveDownAction extends AbstractAction {
        public MoveDownAction() {
            putValue(Action.NAME, AppUiBundle.ACTION_MOVE_DOWN);
            putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_DOWN);
        }
        public void actionPerformed(ActionEvent e) {
            moveDown();
        }
    }

    private class UpdateAction extends AbstractAction {
        public UpdateAction() {
            putValue(Action.NAME, AppUiBundle.ACTION_REFRESH);
            putValue(Action.SMALL_ICON, AppUiIcons.RELOAD);
        }
        public void actionPerformed(ActionEvent e) {
            updateMappings();
        }
    }
    
    private JToolBar toolBar;
    private PropertyTable jTableMappings;
    private JScrollPane jScrollPaneMappings;
    /**
     * Replaced on every setJdbcDataOutput call. Remove and move delegate to it, and add and
     * refresh fire its change event.
     */
    private JdbcMappingsTableModel mappingsTableModel;
    private JdbcDataOutput jdbcDataOutput;
    /**
     * Only addMapping reads this, so the context must be set before the user presses Add.
     */
    private ModelContext modelContext;

    public JdbcDataOutputMappingPanel() {
        setLayout(new BorderLayout());

        toolBar = new JToolBar();
        toolBar.add(GuiBuilder.createToolBarButton(new AddAction(), true));
        toolBar.add(GuiBuilder.createToolBarButton(new RemoveAction(), true));
        toolBar.add(new JToolBar.Separator());
        toolBar.add(GuiBuilder.createToolBarButton(new MoveUpAction(), true));
        toolBar.add(GuiBuilder.createToolBarButton(new MoveDownAction(), true));
        toolBar.add(new JToolBar.Separator());
        toolBar.add(GuiBuilder.createToolBarButton(new UpdateAction(), false));
        GuiBuilder.configureToolBar(toolBar);
        add(toolBar, BorderLayout.PAGE_START);

        jTableMappings = new PropertyTable();
        jTableMappings.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableMappings.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPaneMappings = GuiBuilder.createScrollPane(jTableMappings);
        add(jScrollPaneMappings, BorderLayout.CENTER);
    }

    public void setModelContext(ModelContext modelContext) {
        this.modelContext = modelContext;
    }

    /**
     * Returns true only when exactly one row is selected. If several rows are selected it warns
     * about that first; with none selected it gives a different warning.
     */
    private boolean checkOnlyOneMappingIsSelected() {
        if (jTableMappings.getSelectedRowCount() > 1) {
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_SELECT_ONLY_ONE_ITEM);
            return false;
        }
        if (jTableMappings.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            return false;
        }
        return true;
    }

    /**
     * Builds a column query from the model id, the connection id and the output's table name, and
     * runs it through the engine service. Any exception while building or running the query is
     * rethrown unchecked, keeping the cause.
     */
    private List<SqlColumn> loadColumns(ModelContext modelContext) {
        JdbcConnection jdbcConnection = jdbcDataOutput.getJdbcConnection();
        String dbTable = jdbcDataOutput.getDbTable();
        GetSqlColumnsResult columnsResult;
        try {
            GetSqlColumnsOperation columnsOperation = new GetSqlColumnsOperation(modelContext.getModel().getId(), jdbcConnection.getId(), dbTable);
            columnsResult = (GetSqlColumnsResult) modelContext.getEngineService().executeOperation(columnsOperation);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na obtenção das colunas.", ex);
        }
        // Copies the result's columns into a new ArrayList in the order the engine returned them.
        ArrayList<SqlColumn> columns = new ArrayList<SqlColumn>();
        for (SqlColumn sqlColumn : columnsResult.getColumns()) {
            columns.add(sqlColumn);
        }
        return columns;
    }

    public void setJdbcDataOutput(JdbcDataOutput jdbcDataOutput) {
        this.jdbcDataOutput = jdbcDataOutput;
        mappingsTableModel = new JdbcMappingsTableModel(jdbcDataOutput);
        jTableMappings.setModel(mappingsTableModel);
        // Widths are set after setModel and index columns 0 to 4, so the mappings model must
        // expose at least five columns.
        jTableMappings.getColumnModel().getColumn(0).setPreferredWidth(25);
        jTableMappings.getColumnModel().getColumn(1).setPreferredWidth(250);
        jTableMappings.getColumnModel().getColumn(2).setPreferredWidth(35);
        jTableMappings.getColumnModel().getColumn(3).setPreferredWidth(250);
        jTableMappings.getColumnModel().getColumn(4).setPreferredWidth(250);
    }

    private void addMapping() {
        // Without a connection the column lookup cannot run, so the user is warned and nothing
        // else happens.
        if (jdbcDataOutput.getJdbcConnection() == null) {
            GuiHelper.showWarning(this, "A propriedade 'Conexão com Banco de Dados para escrita' precisa ser definida.");
            return;
        }
        List<SqlColumn> columns = loadColumns(modelContext);
        // An empty list covers both a missing table and a table with no columns, so both get the
        // same warning.
        if (columns.isEmpty()) {
            GuiHelper.showWarning(this, "Tabela inexistente ou não possui colunas.");
            return;
        }
        // Keeps only columns that no existing mapping names, compared exactly with equals.
        // Mappings with a null table field name never count as a match. For example, columns ID,
        // NAME, AGE with one mapping for NAME leave ID and AGE.
        List<SqlColumn> nonMappedColumns = new ArrayList<SqlColumn>();
        for (SqlColumn column : columns) {
            boolean isMapped = false;
            for (JdbcFieldMapping fieldMapping : jdbcDataOutput.getFieldMappings()) {
                String mappedColumn = fieldMapping.getTableFieldName();
                if (mappedColumn != null && mappedColumn.equals(column.getName())) {
                    isMapped = true;
                    break;
                }
            }
            if (!isMapped) {
                nonMappedColumns.add(column);
            }
        }

        if (nonMappedColumns.isEmpty()) {
            GuiHelper.showWarning(this, "Todas as colunas já foram mapeadas.");
            return;
        }

        // The dialog is parented to this panel's window, so it is positioned over the editor.
        JdbcColumnSelectorDialog dlg = new JdbcColumnSelectorDialog(SwingUtilities.getWindowAncestor(this), nonMappedColumns);
        if (dlg.showOkDialog()) {
            List<SqlColumn> selectedColumns = dlg.getSelectedColumns();
            // Each picked column becomes a new mapping that carries only the column's name and
            // type, appended to the end of the list in the dialog's row order.
            for (SqlColumn selectedColumn : selectedColumns) {
                JdbcFieldMapping fieldMapping = new JdbcFieldMapping();
                fieldMapping.setTableFieldName(selectedColumn.getName());
                fieldMapping.setTableFieldType(selectedColumn.getFieldType());
                jdbcDataOutput.getFieldMappings().add(fieldMapping);
            }
            // The mappings are added straight to the output's list, bypassing the table model. So
            // references are updated once after all additions, and then the whole table is told
            // its data changed.
            jdbcDataOutput.updateMappingsReferences();
            mappingsTableModel.fireTableDataChanged();
        }
    }

    private void removeMapping() {
        if (jTableMappings.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
        } else if (jTableMappings.getSelectedRow() >= 0 && GuiHelper.showConfirmation(this,
                AppUiBundle.MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEMS)) {
            // Every selected row index is passed, so rows from several selection intervals are
            // removed in one step after a single confirmation.
            mappingsTableModel.removeMappings(jTableMappings.getSelectedRows());
        }
    }

    private void moveUp() {
        if (!checkOnlyOneMappingIsSelected()) {
            return;
        }
        try {
            int index = jTableMappings.getSelectedRow();
            if (index >= 0) {
                // The model returns the row's new index. Selection and scrolling follow the row
                // only when that index is non-negative.
                int newIndex = mappingsTableModel.moveMappingUp(index);
                if (newIndex >= 0) {
                    jTableMappings.setRowSelectionInterval(newIndex, newIndex);
                    jTableMappings.scrollCellToVisible(newIndex, 0);
                }
            }
        } catch (Exception ex) {
            // Any failure during the move is shown as an error dialog instead of propagating to
            // the Swing event thread.
            GuiHelper.showError(this, ex);
        }
    }

    private void moveDown() {
        if (!checkOnlyOneMappingIsSelected()) {
            return;
        }
        try {
            int index = jTableMappings.getSelectedRow();
            if (index >= 0) {
                // Mirrors moveUp: the selection and scroll follow the moved row only when the
                // returned index is non-negative.
                int newIndex = mappingsTableModel.moveMappingDown(index);
                if (newIndex >= 0) {
                    jTableMappings.setRowSelectionInterval(newIndex, newIndex);
                    jTableMappings.scrollCellToVisible(newIndex, 0);
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    private void updateMappings() {
        try {
            // A wait cursor is shown while references are rebuilt. The finally block restores the
            // default cursor even if an error dialog was shown.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            jdbcDataOutput.updateMappingsReferences();
            mappingsTableModel.fireTableDataChanged();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
