/*
 * Node details panel for an FTP connection that adds a test button to the toolbar. setNode keeps
 * the shown node as an FtpConnection. Pressing the button ends any open cell edit, then runs an
 * activity in an ActivityDialog. That activity builds a TestFtpConnectionOperation from the node's
 * protocol, host, user, password, port and timeout and sends it to the engine service. The
 * activity records failures with setError instead of throwing, and the panel reads that error
 * after the dialog's run returns to show either the error or a success message.
 */
package com.jalvelio.platform.app.ui.edit.connection;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.connection.ftp.FtpConnection;
import com.jalvelio.platform.core.runtime.connection.ftp.TestFtpConnectionOperation;
import com.jalvelio.platform.core.runtime.connection.ftp.TestFtpConnectionResult;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class FtpConnectionDetailsPanel extends DefaultNodeDetailsPanel {

	/**
	 * Runs the test as an activity: a failed engine result and an exception from the call both end
	 * up in setError, so run does not throw and the caller decides what to show.
	 */
	private class FtpConnectionTestActivity extends AbstractActivityRunnable implements ActivityRunnable {

		@Override
		public String getStatusText() {
			return "Testando conex\u00e3o FTP...";
		}

		public void run() {
			try {
				// The operation carries the connection values themselves, read from the node when
				// run executes, together with the model id.
				TestFtpConnectionOperation operation =
					new TestFtpConnectionOperation(getModelContext().getModel().getId(),
					ftpConnection.getFtpProtocol(),
					ftpConnection.getHost(),
					ftpConnection.getUserName(),
					ftpConnection.getPassword(),
					ftpConnection.getPort(),
					ftpConnection.getTimeout());
				TestFtpConnectionResult result = (TestFtpConnectionResult) getModelContext().getEngineService().executeOperation(operation);
				if (!result.success()) {
					setError(result.getError());
				}
			} catch (Exception ex) {
				// Wrapping keeps the original exception as the cause behind a fixed user-facing
				// message.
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
			testFtpConnection();
		}

	}

	/**
	 * Set by setNode; while it is null the test returns without doing anything.
	 */
	private FtpConnection ftpConnection;

	public FtpConnectionDetailsPanel() {
		getToolBar().add(GuiBuilder.createToolBarButton(new ActionTest(), false));
	}
	
	@Override
	public void setNode(Node node) {
		super.setNode(node);
		ftpConnection = (FtpConnection) node;
	}

	private void testFtpConnection() {
		try {
			if (ftpConnection == null) {
				return;
			}
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Ends any open cell edit in the properties table before the activity reads the
				// node's values.
				getNodePropertiesPanel().stopCellEditing();
				ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
				FtpConnectionTestActivity ftpConnectionTestActivity = new FtpConnectionTestActivity();
				activityDialog.run(ftpConnectionTestActivity);
				// The outcome is judged after run returns: a null stored error counts as success.
				if (ftpConnectionTestActivity.getError() != null) {
					GuiHelper.showError(this, ftpConnectionTestActivity.getError());
				} else {
					GuiHelper.showInformation(this, "Conex\u00e3o realizada com sucesso.");
				}
			} finally {
				// Done in finally so the wait cursor is reset even when building or running the
				// dialog throws.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception ex) {
			// Catches failures outside the activity, such as creating the dialog, which the
			// activity's own handler does not cover.
			GuiHelper.showError(this, "Erro na execu\u00e7\u00e3o do teste de conex\u00e3o.", ex);
		}
	}

}
