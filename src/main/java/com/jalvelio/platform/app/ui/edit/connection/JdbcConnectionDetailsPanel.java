/*
 * Node details panel for a JDBC connection with two toolbar actions: a connection test and a table
 * browser. Both actions first check the model context. If it needs an update, they call
 * updateModel and give up silently when the update is still pending afterwards. The test runs an
 * activity in an ActivityDialog that sends a TestJdbcConnectionOperation built only from the model
 * id and the connection id, then shows the stored error or a success message. The browser opens a
 * JdbcConnectionTablesDialog for the same connection.
 */
package com.jalvelio.platform.app.ui.edit.connection;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.runtime.connection.jdbc.TestJdbcConnectionOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.TestJdbcConnectionResult;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class JdbcConnectionDetailsPanel extends DefaultNodeDetailsPanel {

	/**
	 * Same activity pattern as the FTP test: failures are stored with setError and do not escape
	 * run.
	 */
	private class JdbcConnectionTestActivity extends AbstractActivityRunnable implements ActivityRunnable {

		@Override
		public String getStatusText() {
			return "Testando conex\u00e3o com Banco de Dados...";
		}

		public void run() {
			try {
				// Only the model id and the connection id are sent; no connection settings are
				// read from the node here.
				TestJdbcConnectionOperation operation =
					new TestJdbcConnectionOperation(getModelContext().getModel().getId(), jdbcConnection.getId());
				TestJdbcConnectionResult result = (TestJdbcConnectionResult) getModelContext().getEngineService().executeOperation(operation);
				if (!result.success()) {
					setError(result.getError());
				}
			} catch (Exception ex) {
				setError(new RuntimeException("Erro na execu\u00e7\u00e3o do teste de conex\u00e3o.", ex));
			}
		}

	}

	private class ActionTest extends AbstractAction {

		public ActionTest() {
			putValue(NAME, AppUiBundle.ACTION_TEST);
			putValue(SMALL_ICON, AppUiIcons.CHECK);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			testJdbcConnection();
		}

	}

	private class ActionViewTables extends AbstractAction {

		public ActionViewTables() {
			super("Tabelas...");
			putValue(SMALL_ICON, AppUiIcons.VIEW_TABLES);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			viewJdbcConnectionTables();
		}

	}

	/**
	 * Set by setNode; while it is null both toolbar actions return without doing anything.
	 */
	private JdbcConnection jdbcConnection;

	public JdbcConnectionDetailsPanel() {
		getToolBar().add(GuiBuilder.createToolBarButton(new ActionTest(), false));
		getToolBar().addSeparator();
		getToolBar().add(GuiBuilder.createToolBarButton(new ActionViewTables(), false));
	}
	
	@Override
	public void setNode(Node node) {
		super.setNode(node);
		jdbcConnection = (JdbcConnection) node;
	}

	private void testJdbcConnection() {
		try {
			if (jdbcConnection == null) {
				return;
			}
			// The second needsModelUpdate check catches an updateModel call that left the update
			// pending; in that case the test is skipped with no message.
			if (getModelContext().needsModelUpdate()) {
				getModelContext().updateModel();
				if (getModelContext().needsModelUpdate()) {
					return;
				}
			}
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
				JdbcConnectionTestActivity jdbcConnectionTestActivity = new JdbcConnectionTestActivity();
				activityDialog.run(jdbcConnectionTestActivity);
				// An error stored by the activity is shown as is; a null error after run returns
				// counts as success.
				if (jdbcConnectionTestActivity.getError() != null) {
					GuiHelper.showError(this, jdbcConnectionTestActivity.getError());
				} else {
					GuiHelper.showInformation(this, "Conex\u00e3o realizada com sucesso.");
				}
			} finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception ex) {
			// Covers failures outside the activity, such as the model update or creating the
			// dialog.
			GuiHelper.showError(this, "Erro na execu\u00e7\u00e3o do teste de conex\u00e3o.", ex);
		}
	}

	/**
	 * Uses the same update guard as the test; a null connection returns with no message.
	 */
	private void viewJdbcConnectionTables() {
		try {
			if (jdbcConnection != null) {
				if (getModelContext().needsModelUpdate()) {
					getModelContext().updateModel();
					if (getModelContext().needsModelUpdate()) {
						return;
					}
				}
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The dialog loads the tables inside showOkDialog, so a failure to fetch them
					// surfaces here, before the dialog appears.
					JdbcConnectionTablesDialog dlg = new JdbcConnectionTablesDialog(SwingUtilities.getWindowAncestor(this));
					(dlg).showOkDialog(getModelContext(), jdbcConnection);
				} finally {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		} catch (AppException ex) {
			// An AppException is shown with its own message; any other failure gets the generic
			// table-view message along with its cause.
			GuiHelper.showError(this, ex);
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro na visualiza\u00e7\u00e3o das tabelas da conex\u00e3o.", ex);
		}
	}

}
