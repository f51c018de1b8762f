/*
 * Shows the work directory stored in user preferences and lets the user replace it through a
 * directory chooser. The constructor fills the read-only text field from the same preference key
 * that JalvelioWorkbench reads at startup, and the change button writes the new path there. The
 * new path takes effect only on the next start, when JalvelioWorkbench validates it; this panel
 * performs no checks of its own.
 */
package com.jalvelio.platform.workbench;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

public class WorkDirConfigurationPanel extends javax.swing.JPanel {

    /**
     * Set once the user picks a directory and never cleared, so the restart notice stays visible
     * for the life of the panel.
     */
    private boolean dirChanged = false;

    public WorkDirConfigurationPanel() {
        initComponents();
        // Called while dirChanged is still false, this clears the placeholder label text set in
        // initComponents.
        updateLabel();

        String workPath = null;
        try {
            Preferences preferences = Preferences.userNodeForPackage(JalvelioWorkbench.class);
            workPath = preferences.get(JalvelioWorkbench.PREF_KEY_WORK_DIRECTORY, null);
            // When no path is stored the field is left empty.
            if (workPath != null) {
                jTextField1.setText(workPath);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na configuração do diretório de trabalho.", ex);
        }
    }

    private void updateLabel() {
        if (dirChanged) {
            jLabelMessage.setText("O Jalvelio precisa ser reiniciado para que a nova pasta seja utilizada.");
        } else {
            jLabelMessage.setText("");
        }
        this.repaint();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelButtons = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jLabelMessage = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new java.awt.BorderLayout());

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));

        jButton1.setText("Alterar Pasta de Trabalho");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButton1);

        add(jPanelButtons, java.awt.BorderLayout.SOUTH);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.LINE_AXIS));

        jLabel1.setText("Pasta de trabalho:    ");
        jPanel2.add(jLabel1);

        // Read-only, so the path changes only through the chooser and the field stays in step with
        // the preference.
        jTextField1.setEditable(false);
        jPanel2.add(jTextField1);

        add(jPanel2, java.awt.BorderLayout.PAGE_START);

        jLabelMessage.setText("jLabel2");
        jPanel1.add(jLabelMessage);

        add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int option = fileChooser.showOpenDialog(this);
        // Cancelling the chooser leaves the preference, field and notice unchanged.
        if (option == JFileChooser.APPROVE_OPTION) {
            File workDir = fileChooser.getSelectedFile();
            try {
                Preferences preferences = Preferences.userNodeForPackage(JalvelioWorkbench.class);
                // The absolute, not canonical, path is stored; JalvelioWorkbench canonicalizes it
                // when it reads the preference on the next start.
                preferences.put(JalvelioWorkbench.PREF_KEY_WORK_DIRECTORY, workDir.getAbsolutePath());
                jTextField1.setText(workDir.getAbsolutePath());
                dirChanged = true;
                updateLabel();
            } catch (Exception ex) {
                throw new RuntimeException("Erro na configuração do diretório de trabalho.", ex);
            }
        }
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JTextField jTextField1;
}
