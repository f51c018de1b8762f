/*
 * Builds the modal configuration dialog. The constructor first creates an empty tab pane in
 * initComponents, then adds three panels in a fixed order (license, work directory, memory) and
 * centers the dialog on its parent.
 */
package com.jalvelio.platform.workbench;

import com.jalvelio.platform.workbench.license.LicenseConfigurationPanel;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class WorkbenchConfigurationDialog extends JDialog {

    private JTabbedPane jTabbedPane;

    public WorkbenchConfigurationDialog(Frame parent) {
        super(parent, true);
        initComponents();
        this.setTitle("Configuração");
        jTabbedPane.add("Licença Pro", new LicenseConfigurationPanel());
        jTabbedPane.add("Pasta de Trabalho", new WorkDirConfigurationPanel());
        jTabbedPane.add("Memória", new MemoryConfigurationPanel());
        setLocationRelativeTo(parent);
    }

    public void selectWorkDirTab() {
        // Index 1 is the work directory tab because it is the second tab added in the constructor,
        // so reordering those add calls changes which tab this selects.
        this.jTabbedPane.setSelectedIndex(1);
    }

    private void initComponents() {

        jTabbedPane = new javax.swing.JTabbedPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(500, 400));
        getContentPane().add(jTabbedPane, java.awt.BorderLayout.CENTER);

        pack();
    }

}
