/*
 * Lets the user paste a license code, validates it and saves it to a file chosen by the caller.
 * The caller sets the target through showOkDialog(File) and, after the dialog closes, reads
 * getLicense. getLicense is non-null only when the confirm button loaded and wrote a license.
 * Cancel closes with false and leaves the license null.
 */
package com.jalvelio.platform.workbench.license;

import com.jalvelio.license.core.InvalidLicenseException;
import com.jalvelio.license.core.License;
import com.jalvelio.license.core.LicenseManager;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@SuppressWarnings("serial")
class LicenseActivationDialog extends OkDialog {

    /**
     * Stays null until a confirmed activation, and is set only after the file write succeeds.
     */
    private License license;
    /**
     * Must be set through showOkDialog(File) before the user confirms, because the confirm handler
     * uses it to delete and write the file.
     */
    private File licenseFile;

    /**
     * Creates new form LicenseActivationDialog
     */
    public LicenseActivationDialog(Window owner) {
        super(owner);
        initComponents();
        this.license = null;
        this.licenseFile = null;
        this.setLocationRelativeTo(owner);
    }

    public License getLicense() {
        return this.license;
    }

    public boolean showOkDialog(File licenseFile) {
        this.licenseFile = licenseFile;
        return super.showOkDialog();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        jButtonActivate = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();

        setTitle("Ativar Licença");

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Código da Licença:  ");
        jLabel1.setToolTipText("");
        jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jPanel1.add(jLabel1, java.awt.BorderLayout.PAGE_START);

        // Eighty columns by ten rows of monospaced text leave room to paste a long code.
        jTextArea1.setColumns(80);
        jTextArea1.setFont(new java.awt.Font("Courier New", 0, 13));
        jTextArea1.setRows(10);
        jScrollPane1.setViewportView(jTextArea1);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonActivate.setText("Confirmar");
        jButtonActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActivateActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonActivate);

        jButtonClose.setText("Cancelar");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonClose);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void jButtonActivateActionPerformed(ActionEvent evt) {

        String licenseString = jTextArea1.getText();
        // Blank or whitespace-only input shows a warning and keeps the dialog open without
        // touching the file.
        if (licenseString == null || licenseString.trim().isEmpty()) {
            GuiHelper.showWarning(this, "Entre com uma licença.");
            return;
        }

        try {

            // Any existing file at the target is removed before the new code is checked.
            Files.deleteIfExists(this.licenseFile.toPath());

            // getBytes uses the platform default charset; the same byte array is validated and
            // then written, so the file holds exactly the bytes that loaded.
            byte[] licenseBytes = licenseString.getBytes();

            // Only a license that loads successfully is written to disk
            License validLicense = LicenseManager.load(licenseBytes);

            try (FileOutputStream fileOutputStream = new FileOutputStream(this.licenseFile)) {
                fileOutputStream.write(licenseBytes);
                fileOutputStream.flush();
            }

            // This line is reached only after a successful write, so any exception leaves license
            // unchanged.
            this.license = validLicense;

            closeOkDialog(true);

        } catch (InvalidLicenseException ex) {
            // Both error paths show a message and leave the dialog open, so the user can edit the
            // text and retry.
            GuiHelper.showError(this, "Licença inválida.", ex);
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na ativação da licença.", ex);
        }

    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        // Closes with false, and license keeps whatever value it had.
        closeOkDialog(false);
    }

    private javax.swing.JButton jButtonActivate;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
}
