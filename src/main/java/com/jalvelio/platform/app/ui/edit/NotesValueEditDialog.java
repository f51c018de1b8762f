/*
 * A dialog for editing free text in a scrolling, word-wrapped text area, with OK and Cancel
 * buttons. The caller calls showOkDialog with the current text, which loads it and returns
 * OkDialog's result. getNotes then reads the text area. OK closes with true and Cancel with false.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.OkDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
class NotesValueEditDialog extends OkDialog {

	public NotesValueEditDialog(Window owner) {
		super(owner);
		initComponents();
		// initComponents has already packed the dialog, so centring on the owner uses the final
		// size.
		setTitle("Edição de Notas");
		setLocationRelativeTo(owner);
	}

	public String getNotes() {
		return jTextAreaNotes.getText();
	}

	public boolean showOkDialog(String notes) {
		// The text is loaded before the dialog is shown, so every opening starts from the caller's
		// value.
		jTextAreaNotes.setText(notes);
		return super.showOkDialog();
	}
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JPanel jPanelButtons;
	private JScrollPane jScrollPane1;
	private JTextArea jTextAreaNotes;

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jTextAreaNotes = new JTextArea();
		jPanelButtons = new JPanel();
		jButtonOk = new JButton();
		jButtonCancel = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Forty columns by twenty rows sets the text area's preferred size. Line wrapping at word
		// boundaries avoids horizontal scrolling for long lines.
		jTextAreaNotes.setColumns(40);
		jTextAreaNotes.setLineWrap(true);
		jTextAreaNotes.setRows(20);
		jTextAreaNotes.setWrapStyleWord(true);
		jScrollPane1.setViewportView(jTextAreaNotes);

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

		// A right-aligned flow puts the OK and Cancel buttons at the bottom-right corner.
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

		jButtonOk.setText("Ok");
		jButtonOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonOk);

		jButtonCancel.setText("Cancelar");
		jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonCancel);

		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
		closeOkDialog(true);
	}//GEN-LAST:event_jButtonOkActionPerformed

	private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		closeOkDialog(false);
	}//GEN-LAST:event_jButtonCancelActionPerformed
}
