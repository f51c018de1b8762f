/*
 * Edits a SqlCommand's SQL text in a syntax-highlighting editor placed above a test panel. Toolbar
 * actions run the test and browse the tables of the command's JDBC connection. Typing in the
 * editor writes the text back to the command at once. refreshSqlEditorPane loads the command's SQL
 * into the editor under a flag that stops that write-back. Reserved words are looked up on the
 * command's connection when one is set, and on the default callback otherwise. setSqlCommand must
 * run before a refresh or a toolbar action.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.connection.JdbcConnectionTablesDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.sqleditor.DefaultSqlSyntaxCallback;
import com.jalvelio.platform.app.ui.util.sqleditor.SqlEditorPane;
import com.jalvelio.platform.app.ui.util.sqleditor.SqlSyntaxCallback;
import com.jalvelio.platform.core.node.task.SqlCommand;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SqlCommandEditPanel extends JPanel {

    private ModelContext modelContext;

    private SqlCommand sqlCommand;
    /**
     * True only while refreshSqlEditorPane is replacing the editor text, so the document listener
     * does not copy that text back.
     */
    private boolean loadingSql;

    private JSplitPane splitPane;

    private SqlEditorPane sqlEditorPane;

    private SqlCommandTestPanel testPanel;

    private class ActionTest extends AbstractAction {

        public ActionTest() {
            putValue(AbstractAction.NAME, AppUiBundle.ACTION_TEST);
            putValue(AbstractAction.SMALL_ICON, AppUiIcons.CHECK);
        }

        public void actionPerformed(ActionEvent e) {
            testSqlCommand();
        }

    }

    private class ActionViewTables extends AbstractAction {

        public ActionViewTables() {
            super("Tabelas...");
            putValue(AbstractAction.SMALL_ICON, AppUiIcons.VIEW_TABLES);
        }

        public void actionPerformed(ActionEvent e) {
            viewJdbcConnectionTables();
        }

    }

    public SqlCommandEditPanel() {
        setLayout(new BorderLayout());

        JToolBar toolBar = GuiBuilder.createToolBar();
        toolBar.add(GuiBuilder.createToolBarButton(new ActionTest(), false));
        toolBar.addSeparator();
        toolBar.add(GuiBuilder.createToolBarButton(new ActionViewTables(), false));
        add(toolBar, BorderLayout.NORTH);

        SqlSyntaxCallback sqlSyntaxCallback = new DefaultSqlSyntaxCallback() {

            // With no command or no connection, the default lists of DefaultSqlSyntaxCallback are
            // used.
            public boolean isReservedFunction(String word) {
                if ((sqlCommand != null) && (sqlCommand.getJdbcConnection() != null))
                    return sqlCommand.getJdbcConnection().isReservedFunction(word);
                else
                    return super.isReservedFunction(word);
            }

            public boolean isReservedKeyword(String word) {
                if ((sqlCommand != null) && (sqlCommand.getJdbcConnection() != null))
                    return sqlCommand.getJdbcConnection().isReservedKeyword(word);
                else
                    return super.isReservedKeyword(word);
            }

        };

        sqlEditorPane = new SqlEditorPane(sqlSyntaxCallback);
        sqlEditorPane.getDocument().addDocumentListener(new DocumentListener() {
            // The command's SQL is replaced with the editor text on every change to the text.
            // Changes made before a command is set, or while its SQL is loaded, are ignored.
            public void insertUpdate(DocumentEvent e) {
                if (sqlCommand != null && !loadingSql)
                    sqlCommand.setSql(sqlEditorPane.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            // Attribute-only changes leave the text as it is, so nothing is written to the
            // command.
            public void changedUpdate(DocumentEvent e) {
            }

        });
        JScrollPane sqlEditorScrollPane = GuiBuilder.createScrollPane(sqlEditorPane);

        testPanel = new SqlCommandTestPanel();

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        splitPane.setTopComponent(sqlEditorScrollPane);
        splitPane.setBottomComponent(testPanel);
        add(splitPane, BorderLayout.CENTER);
    }

    public void setModelContext(ModelContext modelContext) {
        this.modelContext = modelContext;
        testPanel.setModelContext(modelContext);
    }

    public void setSqlCommand(SqlCommand sqlCommand) {
        // The field is set before refreshing because refreshSqlEditorPane reads the SQL from it.
        // The divider goes back to its default position each time a command is shown.
        this.sqlCommand = sqlCommand;
        refreshSqlEditorPane();
        testPanel.setSqlCommand(sqlCommand);

        splitPane.setDividerLocation(AppUiConstants.DEFAULT_VERTICAL_DIVIDER_LOCATION);
    }

    private void testSqlCommand() {
        try {
            // The cursor is restored in finally, even if the test throws.
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            testPanel.testSqlCommand();
        } finally {
            setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }

    public void refreshSqlEditorPane() {
        // Setting the text fires remove and insert events. Without this flag, the remove would
        // first store an empty SQL in the command and the insert would then store the loaded text
        // again.
        loadingSql = true;
        try {
            sqlEditorPane.setText(sqlCommand.getSql());
        } finally {
            loadingSql = false;
        }
        // The caret is moved to the start so the top of the SQL is shown rather than its end.
        sqlEditorPane.setCaretPosition(0);
    }

    private void viewJdbcConnectionTables() {
        try {
            // Without a connection, the dialog is not opened and a warning names the
            // jdbcConnectionId property by the display name from the command's property list.
            if (sqlCommand.getJdbcConnection() == null)
                GuiHelper.showWarning(this, "É necessário definir a propriedade '" + sqlCommand.getProperties().getById("jdbcConnectionId").getName() + "'.");
            else {
                try {
                    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                    JdbcConnectionTablesDialog dlg = new JdbcConnectionTablesDialog(SwingUtilities.getWindowAncestor(this));
                    dlg.showOkDialog(modelContext, sqlCommand.getJdbcConnection());
                } finally {
                    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                }
            }
        } catch (Exception ex) {
            // Any exception from the property lookup or the dialog is shown in an error dialog.
            GuiHelper.showError(this, "Erro na visualização das tabelas da conexão.", ex);
        }
    }

}
