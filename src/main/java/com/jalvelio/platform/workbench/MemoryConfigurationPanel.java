/*
 * Lets the user view and change the maximum heap size kept as an -Xmx option in a vmoptions file.
 * On construction the panel reads the file's last line to prefill the field; the Save button asks
 * for confirmation and then rewrites the file with the field's value. Reading and writing share
 * the maxMemory field and the same relative path.
 */
package com.jalvelio.platform.workbench;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class MemoryConfigurationPanel extends javax.swing.JPanel {

    /**
     * Relative name, so Paths.get resolves it against the process's current working directory.
     */
    private static String VMOPTIONS_FILE = "JalvelioWorkbench.vmoptions";

    /**
     * Megabyte count as text, without the -Xmx prefix or the m suffix.
     */
    private String maxMemory;

    public MemoryConfigurationPanel() {
        initComponents();
        readVmOptionsFile();
    }

    private void readVmOptionsFile() {
        try {
            Path vmOptionsPath = Paths.get(VMOPTIONS_FILE);
            Scanner scanner = new Scanner(vmOptionsPath);
            // Only the final line is examined; an empty file leaves this empty, so nothing is
            // parsed and the field stays blank.
            String lastLine = "";
            while (scanner.hasNextLine()) {
                lastLine = scanner.nextLine();
            }
            if (lastLine.contains("-Xmx")) {
                // Removing every non-digit turns '-Xmx2048m' into '2048', the megabyte count the
                // field shows.
                maxMemory = lastLine.replaceAll("[^0-9]", "");
                jFormattedTextField1.setText(maxMemory);
            }
        } catch (IOException ex) {
            // A missing or unreadable file is only logged, leaving the field empty.
            Logger.getLogger(MemoryConfigurationPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void writeVmOptionsFile() {
        OutputStream out = null;
        try {
            maxMemory = jFormattedTextField1.getText();
            Path vmOptionsPath = Paths.get(VMOPTIONS_FILE);
            out = new BufferedOutputStream(
                    Files.newOutputStream(vmOptionsPath, StandardOpenOption.TRUNCATE_EXISTING));
            // The unit is fixed to megabytes, so a field value of 4096 is written as '-Xmx4096m',
            // which readVmOptionsFile then finds as the last line.
            String memOption = "-Xmx" + maxMemory + "m";
            // The file ends up holding only this option, since its previous content was truncated
            // on open.
            out.write(memOption.getBytes());
        } catch (IOException ex) {
            Logger.getLogger(MemoryConfigurationPanel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The stream is null when the file could not be opened
            if (out != null) {
                try {
                    out.close();
                    // The success message appears only after close succeeds, since closing flushes
                    // the buffered bytes to the file.
                    JOptionPane.showMessageDialog(this, "Configurações salvas com sucesso.");
                } catch (IOException ex) {
                    Logger.getLogger(MemoryConfigurationPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jFormattedTextField1 = new javax.swing.JFormattedTextField();
        jButton1 = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Memória máxima do Jalvelio (MB):");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(jLabel1, gridBagConstraints);

        // The '#0' pattern limits input to whole numbers without grouping separators, matching the
        // digits-only value written to the file.
        jFormattedTextField1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        jFormattedTextField1.setMinimumSize(new java.awt.Dimension(40, 28));
        jFormattedTextField1.setPreferredSize(new java.awt.Dimension(40, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(jFormattedTextField1, gridBagConstraints);

        jButton1.setText("Salvar");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        add(jButton1, gridBagConstraints);

        jLabel2.setText("<html>\n<p>Esta configuração de memória indica o valor máximo de consumo de memória que o Jalvelio Workbench pode atingir.</p>\n<br>\n<p>Para o uso sem licenciamento, este valor fica limitado em 2GB (2048MB).</p>\n<p>Com a licença Jalvelio Workbench Pro, este valor pode chegar até 8GB, permitindo maior desempenho.</p>\n</html>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(jLabel2, gridBagConstraints);
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        // The file is written only when the user picks Yes; No or closing the dialog leaves it
        // untouched.
        int n = JOptionPane.showConfirmDialog(
                this, "Deseja realmente salvar as configurações?",
                "Confirmação", JOptionPane.YES_NO_OPTION);
        if (n == JOptionPane.YES_OPTION) {
            writeVmOptionsFile();
        }
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JFormattedTextField jFormattedTextField1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
}
