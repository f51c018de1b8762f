/*
 * Shows a modal error message with two buttons, Ok and a details button. The constructor resolves
 * the text, wraps it at about 80 characters and places a JOptionPane as the content. A listener on
 * that pane reacts to button presses. The details button opens an ErrorDetailsDialog over this
 * window and then re-arms the pane. Any other chosen value hides the dialog.
 */
package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.util.ExceptionUtil;

import java.awt.Dialog;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;

/**
 * Displays a dialog containing an error message.
 * 
 */
public class ErrorOptionPane extends JDialog
{
	private static final String OK_OPTION = "Ok";
	private static final String DETAILS_OPTION = "Detalhes...";
	private static final int MSG_MAX_LINE_SIZE = 80;
	
	
	private JOptionPane optionPane;
	private Throwable exception;
	private String message;
	/**
	 * Chooses which ErrorDetailsDialog constructor the details button uses. It is true when the
	 * caller supplied its own message and false for the constructor that takes only an exception.
	 */
	private boolean isUserMessage = true;
	
	public ErrorOptionPane(Window owner, Throwable ex)
	{
		this(owner, getExceptionMessage(ex), ex);
		// Set after delegation has finished. This still takes effect, because the listener reads
		// the field only when a button is pressed.
		this.isUserMessage = false;
	}

	/** Creates the reusable dialog. */
	public ErrorOptionPane(Window owner, String userMessage, Throwable ex)
	{
		super(owner, "Erro", Dialog.ModalityType.APPLICATION_MODAL);
		
		this.exception = ex;

		this.setResizable(false);
		
		String friendlyUserMessage = ExceptionUtil.getUserFriendlyExceptionMessage(userMessage);
		this.message = parseLongString(friendlyUserMessage, MSG_MAX_LINE_SIZE);

		// When the resolved text is empty or the literal "null", a generic internal-error message
		// is shown instead.
		if (this.message.isEmpty() || this.message.equals("null"))
			this.message = "Erro interno.";
		
		this.optionPane = new JOptionPane(this.message, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new String[]
		{ OK_OPTION, DETAILS_OPTION });

		this.setContentPane(this.optionPane);

		// Customização do Look and Feel
		if (JDialog.isDefaultLookAndFeelDecorated())
		{
			boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();

			if (supportsWindowDecorations)
			{
				this.setUndecorated(true);
				this.getRootPane().setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
			}
		}

		// Register an event handler
		this.optionPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent e)
			{
				String prop = e.getPropertyName();

				// Reacts only to value changes from this pane while the dialog is showing, and
				// ignores its other property events.
				if (isVisible() && (e.getSource() == optionPane) && prop.equals(JOptionPane.VALUE_PROPERTY))
				{
					if (optionPane.getValue().equals(DETAILS_OPTION))
					{
						ErrorDetailsDialog ed = null;
						
						if (isUserMessage)
							ed = new ErrorDetailsDialog(ErrorOptionPane.this, message, exception);
						else
							ed = new ErrorDetailsDialog(ErrorOptionPane.this, exception);
						
						ed.setVisible(true);
						
						// Resetting the value fires a second value event, which the else-if branch
						// ignores. Without the reset, pressing the details button again would not
						// change the value, and nothing would happen.
						optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE); // flagging that no action was pressed.
					}
					else if (optionPane.getValue() != JOptionPane.UNINITIALIZED_VALUE)
					{
						setVisible(false);
					}
				}
			}
		});

		this.pack();
		this.setLocationRelativeTo(owner);
	}
	
	/**
	 * For RemoteException and ExecutionException that carry a cause, the cause's message is used
	 * instead of the wrapper's.
	 */
	private static String getExceptionMessage(Throwable ex)
	{		
		// Retornamos a mensagem da causa da exceção
		if (((ex instanceof RemoteException) || (ex instanceof ExecutionException)) && (ex.getCause() != null))
			return ex.getCause().getMessage();
		else
			return ex.getMessage();
	}
	
	/**
	 * Adds a line break after the first space that falls beyond the limit, then sets the next
	 * limit to increment characters past that point. Words are never split. With increment 10,
	 * "aaaa bbbb cccc dddd" becomes "aaaa bbbb cccc " plus a newline, then "dddd". The space at
	 * length 10 is not beyond the limit; the one at length 15 is.
	 */
	private static String parseLongString(String message, int increment)
	{
		StringTokenizer stk = new StringTokenizer(message, " ", true);
		String temp = "";
		StringBuilder str = new StringBuilder();
		int maxlength = increment;

		while (stk.hasMoreTokens())
		{
			temp = stk.nextToken();
			str.append(temp);

			if (str.length() > maxlength && temp.equals(" "))
			{
				str.append("\n");
				maxlength = str.length() + increment;
			}
		}
		
		return str.toString();
	}

}
