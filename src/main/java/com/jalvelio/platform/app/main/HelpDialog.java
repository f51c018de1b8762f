/*
 * Puts a HelpPanel in a modeless dialog, refreshes the panel whenever its visibility changes, and
 * detaches the panel's help listener when the dialog is disposed.
 */
package com.jalvelio.platform.app.main;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

class HelpDialog extends JDialog {

  private HelpPanel helpPanel;

  public HelpDialog(Frame owner) {
    super(owner, Dialog.ModalityType.MODELESS);
    setTitle("Ajuda");
    getContentPane().setLayout(new BorderLayout());
    helpPanel = new HelpPanel();
    getContentPane().add(helpPanel);
    setMinimumSize(new Dimension(250, 250));
    // Closing from the title bar is ignored here, so the dialog stays up until code hides or
    // disposes it.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
  }

  @Override
  public void setVisible(boolean visible) {
    // Refresh runs on hide as well as show, so a page load is queued even when visible is false.
    helpPanel.refresh();
    super.setVisible(visible);
  }

  @Override
  public void dispose() {
    helpPanel.dispose();
    super.dispose();
  }

}
