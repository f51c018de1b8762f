package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 * Display the activity dialog, the dialog close when the SwingWorker is done.
 * 
 */
public class ActivityDialog extends JDialog
{
	/** Swing worker for the activity done in background, the activity will not block the UI */
	private ActivityWorker activityWorker;
	
	
	/**
	 * Executes the specified activity block
	 * @param activityRunnable
	 */
	public void run(ActivityRunnable activityRunnable)
	{
		// The cancel button is shown only for cancellable activities, since the default cancel
		// throws.
		this.jButtonCancel.setVisible(activityRunnable.isCancellable());
		this.jLabelStatus.setText(activityRunnable.getStatusText());
		
		// run never calls get(), so an exception escaping the activity stays inside the worker.
		// Failures reach callers through getError.
		this.activityWorker = new ActivityWorker(activityRunnable);
		this.activityWorker.execute();
		
		// Work in progress... message
		long startMillis = System.currentTimeMillis();

		// Polls every 100 ms on the calling thread. An interrupt is swallowed and polling goes on.
		while (!this.activityWorker.isDone())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
			}

			// After 2 seconds we show the activity dialog, if the operation dosen't end before..
			long currentMillis = System.currentTimeMillis();

			// Short activities finish without the dialog ever appearing. Past 2000 ms the modal
			// setVisible blocks until CloseWindowWorker hides the dialog. That happens only once
			// the activity is done, so the loop then exits.
			if ((currentMillis-startMillis) > TimeUnit.SECONDS.toMillis(2))
			{
				this.setVisible(true);
			}
		}
	}
	
	/**
	 * Swingworker for the activity.
	 */
	private class ActivityWorker extends SwingWorker<Object, Object>
	{
		private ActivityRunnable activityRunnable;
		

		public ActivityWorker(ActivityRunnable activityRunnable)
		{
			this.activityRunnable = activityRunnable;
		}

		@Override
		protected Object doInBackground() throws Exception
		{
			this.activityRunnable.run();
			
			return null;
		}

		/**
		 * Runs on the event dispatch thread while run may still be executing on the worker thread.
		 */
		public void cancelActivity()
		{
			this.activityRunnable.cancel();
		}
	}
	
	/**
	 * Check for the end of the activity, then hide and close the dialog.
	 */
	private class CloseWindowWorker extends SwingWorker<Object, Object>
	{
		@Override
		protected Object doInBackground() throws Exception
		{
			// Polls off the event dispatch thread. done() then hides and disposes the dialog on
			// that thread.
			while (!activityWorker.isDone())
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception ex)
				{
				}
			}

			return null;
		}

		@Override
		protected void done()
		{			
			ActivityDialog.this.setVisible(false);
			ActivityDialog.this.dispose();
		}
	}
	

	/**Creates new form ActivityDialog */
	public ActivityDialog(Window owner)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		
		// Must precede the close-operation override below, because the generated code sets
		// DISPOSE_ON_CLOSE. With DO_NOTHING_ON_CLOSE the dialog closes only when the activity
		// ends.
		this.initComponents();

		// Setăm acțiunea implicită pentru închidere
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		this.setLocationRelativeTo(owner);
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		jLabelStatus = new JLabel();
		jPanelBottom = new JPanel();
		jButtonCancel = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Aguarde");
		setMinimumSize(new Dimension(300, 100));
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent evt)
			{
				formWindowOpened(evt);
			}
		});

		jLabelStatus.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelStatus.setIcon(AppUiIcons.STATUS_RUNNING);
		jLabelStatus.setText("<status>...");
		getContentPane().add(jLabelStatus, BorderLayout.CENTER);

		jButtonCancel.setText("Cancelar");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});

		jPanelBottom.add(jButtonCancel);

		getContentPane().add(jPanelBottom, BorderLayout.SOUTH);

		pack();
	}// </editor-fold>//GEN-END:initComponents


	private void formWindowOpened(WindowEvent evt)
	{// GEN-FIRST:event_formWindowOpened
		// Pornim procesul de verificare a terminării lucrului
		CloseWindowWorker closeWindowsWorker = new CloseWindowWorker();
		closeWindowsWorker.execute();
	}// GEN-LAST:event_formWindowOpened

	private void jButtonCancelActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jButtonCancelActionPerformed
		try
		{
			this.activityWorker.cancelActivity();
			this.jLabelStatus.setText("Cancelando...");
			this.jLabelStatus.invalidate();
			this.jLabelStatus.repaint();
		}
		catch (Exception ex)
		{
			GuiHelper.showError(this, "Erro no cancelamento.", ex);
		}
	}// GEN-LAST:event_jButtonCancelActionPerformed


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonCancel;
	private JLabel jLabelStatus;
	private JPanel jPanelBottom;
	// End of variables declaration//GEN-END:variables
}
