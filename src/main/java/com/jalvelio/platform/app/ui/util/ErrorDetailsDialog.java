/*
 * Shows an error as readable text, with an option to switch to the full stack trace. The three
 * constructors each reduce their input to a header message, an array of cause messages and a
 * stack-trace string, then pass these to initDialog. initDialog builds two texts once. The summary
 * is the header followed by an indented "Causado por" chain. The technical text is that same
 * summary plus the stack trace between dashed rules. The checkbox swaps between the two texts, the
 * copy button copies whichever one is showing, and Ok hides the dialog.
 */
package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.util.ExceptionUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * An error details dialog.
 * 
 */
public class ErrorDetailsDialog extends JDialog
{
	/**
	 * Both texts are built once in initDialog and only swapped into the text area afterwards.
	 */
	private String summaryDetails;
	private String tecnicalDetails;
	

	/**
	 * The header comes from the exception's user-friendly message, and the cause lines come from
	 * its chain.
	 */
	public ErrorDetailsDialog(Window owner, Throwable ex)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		
		this.initDialog(ExceptionUtil.getUserFriendlyExceptionMessage(ex), ExceptionUtil.getUserFriendlyExceptionMessages(ex), ExceptionUtil.getStackTraceString(ex));
	}
	
	public ErrorDetailsDialog(Window owner, String mainMessage, Throwable ex)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.initDialog(mainMessage, ExceptionUtil.getUserFriendlyExceptionMessages(ex), ExceptionUtil.getStackTraceString(ex));
	}

	/**
	 * For a stack trace that exists only as text, the cause messages are parsed back out of that
	 * text.
	 */
	public ErrorDetailsDialog(Window owner, String mainMessage, String stackTrace)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.initDialog(mainMessage, ExceptionUtil.getExceptionMessages(stackTrace), stackTrace);
	}

	/** Creates new form ErrorDetailsDialog */
	private void initDialog(String mainMessage, String[] messages, String stackTrace)
	{
		// Customização do Look and Feel
		if (JDialog.isDefaultLookAndFeelDecorated())
		{
			// This has to run before initComponents. initComponents calls pack, which makes the
			// dialog displayable, and Swing rejects setUndecorated on a displayable window.
			boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();

			if (supportsWindowDecorations)
			{
				this.setUndecorated(true);
				this.getRootPane().setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
			}
		}		
		
		this.initComponents();

		// Makes Enter act as the Ok button.
		this.getRootPane().setDefaultButton(this.jButtonOk);
		
		// Configurando um estilo para a barra de rolamento
		GuiBuilder.configureScrollPane(this.jScrollPane1);

		this.setTitle("Detalhes do Erro");
		
		StringBuilder strb = new StringBuilder();
		strb.append(mainMessage);
		strb.append("\n");
		
		// A message is skipped when it equals the previous one, which is the header at the start.
		// Only repeats that sit next to each other are dropped. For example, header "A" and
		// messages [A, B, B, C] give "A", then "   Causado por: B", then "      Causado por: C".
		// The indent grows by three spaces for each line that is actually written.
		String previousMsg = mainMessage;
		int gap = 1;
		
		for (String msg : messages)
		{
			if (!msg.equals(previousMsg))
			{
				for (int i=0; i<gap; i++)
					strb.append("   ");
				
				gap++;
				
				strb.append("Causado por: ");
				strb.append(msg);
				strb.append("\n");
			}
			
			previousMsg = msg;
		}

		
		// Takes a snapshot before the trace is appended. The same builder keeps growing, so the
		// technical text always starts with the full summary.
		this.summaryDetails = strb.toString();

		// Icluímos os detalhes técnicos
		strb.append("------------------------------------------------------------------------------------------------\n");
		strb.append(stackTrace);
		strb.append("------------------------------------------------------------------------------------------------");
		
		this.tecnicalDetails = strb.toString();
		
		// Starts on the summary. Moving the caret to 0 scrolls the view to the first line instead
		// of the end.
		this.jTextAreaError.setText(this.summaryDetails);
		this.jTextAreaError.setCaretPosition(0);
		this.pack();

		// Centring comes after pack, because it depends on the final size.
		this.setLocationRelativeTo(this.getOwner());
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		GridBagConstraints gridBagConstraints;

		jPanelTop = new JPanel();
		jLabelErrorIcon = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTextAreaError = new JTextArea();
		jCheckBoxShowTecnicalDetails = new JCheckBox();
		jPanelBottom = new JPanel();
		jButtonOk = new JButton();
		jButtonCopyToClipboard = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jPanelTop.setMinimumSize(new Dimension(200, 150));
		// This panel's 600x300 preferred size sets the dialog's opening size. The scroll pane's
		// small preferred size only matters when space is short.
		jPanelTop.setPreferredSize(new Dimension(600, 300));
		jPanelTop.setLayout(new GridBagLayout());

		jLabelErrorIcon.setIcon(AppUiIcons.DIALOG_ERROR_32_X_32);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 4, 8, 0);
		jPanelTop.add(jLabelErrorIcon, gridBagConstraints);

		jScrollPane1.setPreferredSize(new Dimension(100, 100));

		jTextAreaError.setColumns(20);
		jTextAreaError.setEditable(false);
		jTextAreaError.setRows(5);
		// Non-opaque, so the text area shows the panel's background instead of a white editing
		// field.
		jTextAreaError.setOpaque(false);
		jScrollPane1.setViewportView(jTextAreaError);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		jPanelTop.add(jScrollPane1, gridBagConstraints);

		jCheckBoxShowTecnicalDetails.setText("Exibir detalhes técnicos");
		jCheckBoxShowTecnicalDetails.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBoxShowTecnicalDetails.setFocusable(false);
		jCheckBoxShowTecnicalDetails.setMargin(new Insets(0, 0, 0, 0));
		jCheckBoxShowTecnicalDetails.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				jCheckBoxShowTecnicalDetailsItemStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		// The icon sits at column 0, row 0 and the scroll pane at column 1, row 0. Row 1, column 1
		// therefore places the checkbox under the text and leaves the icon column blank.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		jPanelTop.add(jCheckBoxShowTecnicalDetails, gridBagConstraints);

		getContentPane().add(jPanelTop, BorderLayout.CENTER);

		jButtonOk.setText("Ok");
		jButtonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonOkActionPerformed(evt);
			}
		});

		jPanelBottom.add(jButtonOk);

		jButtonCopyToClipboard.setText("Copiar texto");
		jButtonCopyToClipboard.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCopyToClipboardActionPerformed(evt);
			}
		});

		jPanelBottom.add(jButtonCopyToClipboard);

		getContentPane().add(jPanelBottom, BorderLayout.PAGE_END);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Each toggle replaces the whole text and resets the caret, so the view always opens at the
	 * top.
	 */
	private void jCheckBoxShowTecnicalDetailsItemStateChanged(ItemEvent evt)
	{// GEN-FIRST:event_jCheckBoxShowTecnicalDetailsItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED)
		{
			this.jTextAreaError.setText(this.tecnicalDetails);
			this.jTextAreaError.setCaretPosition(0);
		}
		else
		{
			this.jTextAreaError.setText(this.summaryDetails);
			this.jTextAreaError.setCaretPosition(0);
		}
	}// GEN-LAST:event_jCheckBoxShowTecnicalDetailsItemStateChanged

	/**
	 * Copies whatever the text area shows at that moment, either the summary or the technical
	 * text, depending on the checkbox. Failures are reported in a nested error dialog.
	 */
	private void jButtonCopyToClipboardActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jButtonCopyToClipboardActionPerformed
		try
		{
			TextClipboardTransfer clip = new TextClipboardTransfer();
			clip.setClipboardContents(this.jTextAreaError.getText());
		}
		catch (Exception ex)
		{
			GuiHelper.showError(this, ex);
		}
	}// GEN-LAST:event_jButtonCopyToClipboardActionPerformed

	/**
	 * Only hides the dialog; it is disposed only when closed from the window frame.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jButtonOkActionPerformed
		this.setVisible(false);
	}// GEN-LAST:event_jButtonOkActionPerformed
		// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonCopyToClipboard;
	private JButton jButtonOk;
	private JCheckBox jCheckBoxShowTecnicalDetails;
	private JLabel jLabelErrorIcon;
	private JPanel jPanelBottom;
	private JPanel jPanelTop;
	private JScrollPane jScrollPane1;
	private JTextArea jTextAreaError;
	// End of variables declaration//GEN-END:variables
}
