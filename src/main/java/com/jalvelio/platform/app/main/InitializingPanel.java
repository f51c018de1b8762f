/*
 * Shows one large centred status label on a white background, starting with an initializing
 * message that setStatus replaces.
 */
package com.jalvelio.platform.app.main;

import javax.swing.JLabel;
import javax.swing.JPanel;

class InitializingPanel extends JPanel {
  
  private JLabel jLabelAjaxLoading;
  
  public InitializingPanel() {
    initComponents();
  }
  
  public void setStatus(String status) {
    // The leading space matches the initial text, so the label keeps the same spacing when the
    // status changes.
    jLabelAjaxLoading.setText(" " + status);
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jLabelAjaxLoading = new javax.swing.JLabel();

    setBackground(new java.awt.Color(255, 255, 255));
    setLayout(new java.awt.GridBagLayout());

    jLabelAjaxLoading.setFont(new java.awt.Font("Tahoma", 0, 18));
    jLabelAjaxLoading.setText(" Inicializando...");
    add(jLabelAjaxLoading, new java.awt.GridBagConstraints());
  }// </editor-fold>//GEN-END:initComponents
}
