/*
 * Runs the SqlCommand being edited against the model's engine service and shows the outcome inside
 * this panel. setModelContext and setSqlCommand must both be called before testSqlCommand.
 * testSqlCommand checks that a JDBC connection and SQL text are set, clears the result area and
 * runs TestSqlCommandActivity through an ActivityDialog. The activity then puts either a results
 * table or a summary text into jPanelResult. Failures inside the activity are stored with setError
 * and are shown only after the dialog returns.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.task.SqlCommand;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandResult;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

class SqlCommandTestPanel extends JPanel {

	/**
	 * Reads the outer panel's sqlCommand and modelContext, so both must be set before an instance
	 * runs.
	 */
	private class TestSqlCommandActivity extends AbstractActivityRunnable implements ActivityRunnable {

		public TestSqlCommandActivity() {
		}

		@Override
		public String getStatusText() {
			return "Executando Comando SQL...";
		}

		@Override
		public void run() {
			try {
				// Executar operacao SQL
				SqlCommandOperation operation = new SqlCommandOperation(
						modelContext.getModel().getId(),
						sqlCommand.getJdbcConnection().getId(),
						sqlCommand.getSql(),
						MAX_ROW_COUNT);
				// The cast expects the engine to return a SqlCommandResult for this operation; any
				// other type throws here and lands in the catch below.
				SqlCommandResult result = (SqlCommandResult) modelContext.getEngineService().executeOperation(operation);
				if (result.isResultSet()) {
					// Row-returning statements get a fresh table model over at most MAX_ROW_COUNT
					// rows.
					tableResult.setModel(new SqlCommandResultSetTableModel(result));
					jPanelResult.add(scrollPaneResult, BorderLayout.CENTER);
				} else {
					// A negative count is the JDBC convention for "no update count", which gives
					// the generic success text; a count of 3 gives "3 registro(s) alterado(s).".
					if (result.getUpdateCount() >= 0) {
						textPaneSummary.setText(result.getUpdateCount() + " registro(s) alterado(s).");
					} else {
						textPaneSummary.setText("Comando SQL executado com sucesso.");
					}
					// Moves the caret to the start so the scroll pane shows the top of the text.
					textPaneSummary.setCaretPosition(0);
					jPanelResult.add(scrollPaneSummary, BorderLayout.CENTER);
				}

			} catch (Exception ex) {
				// Stored rather than thrown; testSqlCommand reads it back through getError.
				setError(new RuntimeException("Erro na execução do Comando SQL.", ex));
			}
		}

	}

	/**
	 * Row cap passed to every SqlCommandOperation built by the activity.
	 */
	private static int MAX_ROW_COUNT = 1000;

	private SqlCommand sqlCommand;
	private ModelContext modelContext;
	private JTextPane textPaneSummary;
	private JScrollPane scrollPaneSummary;
	private JTable tableResult;
	private JScrollPane scrollPaneResult;
	private JPanel jPanelResult;

	/**
	 * Creates new form SqlCommandTestPanel
	 */
	public SqlCommandTestPanel() {
		// Must come first because it creates jPanelResult, which setSqlCommand and testSqlCommand
		// clear.
		initComponents();
		this.sqlCommand = null;
		this.modelContext = null;

		// Resultado em tabela
		tableResult = new JTable();
		tableResult.setCellSelectionEnabled(true);
		// With auto-resize off, wide result sets keep their column widths and scroll horizontally.
		tableResult.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollPaneResult = GuiBuilder.createScrollPane(tableResult);

		// Resumo
		textPaneSummary = new JTextPane();
		textPaneSummary.setEditable(false);
		textPaneSummary.setOpaque(false);
		scrollPaneSummary = GuiBuilder.createScrollPane(textPaneSummary);
	}

	public void setModelContext(ModelContext modelContext) {
		this.modelContext = modelContext;
	}

	public void setSqlCommand(SqlCommand sqlCommand) {
		this.sqlCommand = sqlCommand;
		// Drops the previous command's result so it isn't shown against the new command.
		jPanelResult.removeAll();
	}

	public void testSqlCommand() {
		// Dereferences sqlCommand, so setSqlCommand must have been called.
		if (sqlCommand.getJdbcConnection() == null) {
			// The message uses the display name of the "jdbcConnectionId" property.
			GuiHelper.showWarning(this, "É necessário definir a propriedade '" + sqlCommand.getProperties().getById("jdbcConnectionId").getName() + "'.");
			return;
		}

		if (sqlCommand.getSql().isEmpty()) {
			GuiHelper.showWarning(this, "É necessário definir o Comando SQL.");
			return;
		}

		try {
			// Limpar Resultado
			jPanelResult.removeAll();
			// Validating and repainting here makes the cleared area visible before the dialog
			// opens.
			jPanelResult.validate();
			jPanelResult.repaint();

			// Executar comando SQL
			ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
			TestSqlCommandActivity testSqlActivity = new TestSqlCommandActivity();
			activityDialog.run(testSqlActivity);
			// Errors from the activity come back as state, not as exceptions, so they are checked
			// here.
			if (testSqlActivity.getError() != null) {
				GuiHelper.showError(this, testSqlActivity.getError());
			}
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
		} finally {
			// Runs whether a result was added or not, so the panel's layout always reflects its
			// current children.
			jPanelResult.validate();
			jPanelResult.repaint();
		}
	}

	@SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelResult = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        jPanelResult.setLayout(new java.awt.BorderLayout());
        add(jPanelResult, java.awt.BorderLayout.CENTER);
    }
}
