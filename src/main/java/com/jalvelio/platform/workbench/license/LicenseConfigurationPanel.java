/*
 * Shows the current license and lets the user activate or remove it. The constructor resolves the
 * license file from the stored work directory, loads the file if it exists and renders the view.
 * The activate and remove buttons change the file first and then call setLicense, which swaps the
 * displayed content.
 */
package com.jalvelio.platform.workbench.license;

import com.jalvelio.license.core.InvalidLicenseException;
import com.jalvelio.license.core.License;
import com.jalvelio.license.core.LicenseManager;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.workbench.JalvelioWorkbench;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * License tab. It reads and removes <workDirectory>/config/jalvelio.lic. Any change only takes
 * effect after a restart.
 */
@SuppressWarnings("serial")
public class LicenseConfigurationPanel extends JPanel {

    private static final String CONFIG_DIR = "config";
    private static final String LICENSE_FILE_NAME = "jalvelio.lic";

    /**
     * Shared by the constructor, which reads it, the activation dialog, which writes it, and the
     * remove button, which deletes it.
     */
    private File licenseFile;
    private String workPath;

    /**
     * Null when no license file exists or after removal; it decides which content panel
     * licenseChanged shows.
     */
    private License license;

    /**
     * The panel currently in the NORTH slot; it stays null until the first licenseChanged.
     */
    private JPanel contentPanel;

    /**
     * Creates new form LicenseConfigurationPanel
     */
    public LicenseConfigurationPanel() {
        // initComponents runs first because licenseChanged, called at the end, enables or disables
        // jButtonRemove.
        initComponents();

        String licensePath = null;
        this.workPath = null;

        try {
            // The work directory comes from the user preferences node of JalvelioWorkbench's
            // package, key "workDirectory". For example, "/home/u/wm" gives
            // "/home/u/wm/config/jalvelio.lic".
            Preferences preferences = Preferences.userNodeForPackage(JalvelioWorkbench.class);
            // Null when the key has never been stored, and in that case licensePath stays null.
            workPath = preferences.get("workDirectory", null);
            if (workPath != null) {
                licensePath = workPath + File.separator + CONFIG_DIR + File.separator + LICENSE_FILE_NAME;
            }
        } catch (Exception ex) {
            // Any preferences failure aborts construction with a RuntimeException.
            throw new RuntimeException("Erro ao carregar diretório de trabalho.", ex);
        }

        this.licenseFile = new File(licensePath);

        // A missing file is not an error: license stays null and the view lists the Pro features
        // instead.
        if (licenseFile.exists()) {
            try {
                this.license = LicenseManager.load(licenseFile);
            } catch (IOException ex) {
                // An unreadable or invalid file also aborts construction, so this panel fails to
                // build and so does the configuration dialog that creates it.
                throw new RuntimeException("Erro ao carregar licença.", ex);
            } catch (InvalidLicenseException ex) {
                throw new RuntimeException("Licença inválida.", ex);
            }
        }

        this.licenseChanged();
    }

    private void warnUserThatARestartIsNecessary() {
        GuiHelper.showWarning(this, "A alteração da licença foi realizada mas só entrará em vigor após a reinicialização do Jalvelio Workbench.");
    }

    private void licenseChanged() {
        // The old content panel is removed first so that repeated changes leave only one child in
        // the NORTH slot.
        if (this.contentPanel != null) {
            remove(this.contentPanel);
        }
        if (this.license != null) {
            this.contentPanel = new LicenseInfoPanel(this.license);
            // Remove is enabled only while a license is shown.
            jButtonRemove.setEnabled(true);
        } else {
            this.contentPanel = new JPanel(new BorderLayout());
            this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            String info = "<html><p>Adquira uma licença do Jalvelio Workbench Pro para ter acesso aos seguintes recursos:</p>"
                    + "<br>"
                    + "<p>- Agendamento de tarefas</p>"
                    + "<p>- Execução de tarefas em paralelo</p></html>";
            JLabel label = new JLabel(info);
            this.contentPanel.add(label, BorderLayout.PAGE_START);
            jButtonRemove.setEnabled(false);
        }
        add(this.contentPanel, BorderLayout.NORTH);
        // validate and repaint are needed because this also runs after the panel is visible,
        // whenever a button changes the license.
        validate();
        repaint();
    }

    private void setLicense(License license) {
        this.license = license;
        licenseChanged();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelButtons = new javax.swing.JPanel();
        jButtonActivate = new javax.swing.JButton();
        jButtonRemove = new javax.swing.JButton();
        jPanelFiller = new javax.swing.JPanel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setPreferredSize(new java.awt.Dimension(450, 330));
        setLayout(new java.awt.BorderLayout());

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonActivate.setText("Ativar Licença");
        jButtonActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActivateActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonActivate);

        jButtonRemove.setText("Remover Licença");
        jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonRemove);

        add(jPanelButtons, java.awt.BorderLayout.SOUTH);
        // The empty filler takes the CENTER space, which keeps the license details at the top and
        // the buttons at the bottom.
        add(jPanelFiller, java.awt.BorderLayout.CENTER);
    }

    private void jButtonActivateActionPerformed(ActionEvent evt) {

        LicenseActivationDialog dlg = new LicenseActivationDialog(SwingUtilities.getWindowAncestor(this));

        // The dialog writes to the same file this panel reads at startup; on cancel or failure
        // nothing here changes.
        if (dlg.showOkDialog(this.licenseFile)) {
            setLicense(dlg.getLicense());
            warnUserThatARestartIsNecessary();
        }

    }

    private void jButtonRemoveActionPerformed(ActionEvent evt) {
        try {
            if (GuiHelper.showConfirmation(this, "Deseja realmente remover a Licença?")) {
                // The file is deleted before the view is cleared, so on an IOException the error
                // is only logged and the old license stays displayed with no restart warning.
                Files.deleteIfExists(licenseFile.toPath());
                setLicense(null);
                warnUserThatARestartIsNecessary();
            }
        } catch (IOException ex) {
            Logger.getLogger(LicenseConfigurationPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private javax.swing.JButton jButtonActivate;
    private javax.swing.JButton jButtonRemove;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelFiller;
}
