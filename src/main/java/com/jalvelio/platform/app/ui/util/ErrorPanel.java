/*
 * Lays out an error icon beside bold, read-only error text on a warning-coloured strip, for
 * embedding inside other dialogs. The constructor makes the text pane and its viewport blend into
 * that background. setErrorText replaces the text and parks the selection at the end. Components
 * passed to insertErrorComponent afterwards therefore land after the text.
 */
package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A panel similar to {@link ErrorOptionPane} that displays an error message. Can be used as dialog panels.
 * 
 */
public class ErrorPanel extends JPanel
{
	public ErrorPanel()
	{
		this.initComponents();
		
		this.jPanelMain.setBackground(AppUiConstants.WARN_PANEL_BACKGROUND_COLOR);
		
		GuiBuilder.configureTransparentTextComponent(this.jTextPaneError);
		// The viewport takes the panel colour, so no differently coloured area shows through the
		// transparent text pane.
		this.jScrollPaneErrorText.getViewport().setBackground(this.jPanelMain.getBackground());
	}

	public void setErrorText(String text)
	{
		this.jTextPaneError.setText(text);
		// Collapsing the selection to the end matters because insertComponent replaces the current
		// selection. Without this step, an inserted component could overwrite the text.
		this.jTextPaneError.setSelectionStart(this.jTextPaneError.getDocument().getLength());
		this.jTextPaneError.setSelectionEnd(this.jTextPaneError.getDocument().getLength());
	}

	/**
	 * Inserts at the caret, or replaces the selection if there is one. Call setErrorText first so
	 * the component is appended after the message.
	 */
	public void insertErrorComponent(Component component)
	{
		this.jTextPaneError.insertComponent(component);
	}
	
	/**
	 * Exposes the bold font, so callers can style inserted components to match the message.
	 */
	public Font getErrorTextFont()
	{
		return this.jTextPaneError.getFont();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		GridBagConstraints gridBagConstraints;

		jPanelMain = new JPanel();
		jLabelErrorIcon = new JLabel();
		jScrollPaneErrorText = new JScrollPane();
		jTextPaneError = new JTextPane();

		setLayout(new BorderLayout());

		jPanelMain.setMinimumSize(new Dimension(75, 60));
		jPanelMain.setPreferredSize(new Dimension(75, 60));
		jPanelMain.setRequestFocusEnabled(false);
		jPanelMain.setLayout(new GridBagLayout());

		jLabelErrorIcon.setIcon(AppUiIcons.DIALOG_ERROR_32_X_32);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		jPanelMain.add(jLabelErrorIcon, gridBagConstraints);

		jScrollPaneErrorText.setBorder(null);
		jScrollPaneErrorText.setMinimumSize(new Dimension(17, 40));
		jScrollPaneErrorText.setOpaque(false);
		jScrollPaneErrorText.setPreferredSize(new Dimension(17, 40));

		jTextPaneError.setEditable(false);
		jTextPaneError.setBorder(null);
		// Adds bold while keeping any style the font already had.
		jTextPaneError.setFont(jTextPaneError.getFont().deriveFont(jTextPaneError.getFont().getStyle() | Font.BOLD));
		jTextPaneError.setMinimumSize(new Dimension(17, 40));
		jTextPaneError.setOpaque(false);
		jTextPaneError.setPreferredSize(new Dimension(17, 40));
		jScrollPaneErrorText.setViewportView(jTextPaneError);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(4, 0, 4, 4);
		jPanelMain.add(jScrollPaneErrorText, gridBagConstraints);

		// PAGE_START keeps the strip at its preferred height at the top instead of stretching it
		// to fill the panel.
		add(jPanelMain, BorderLayout.PAGE_START);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel jLabelErrorIcon;
	private JPanel jPanelMain;
	private JScrollPane jScrollPaneErrorText;
	private JTextPane jTextPaneError;
	// End of variables declaration//GEN-END:variables
}
