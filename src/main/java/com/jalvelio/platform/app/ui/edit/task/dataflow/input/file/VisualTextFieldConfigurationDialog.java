/*
 * OK/Cancel dialog around VisualTextFieldConfigurationPanel that lets the user mark field
 * boundaries over sample lines of fixed-width text. showOkDialog first loads the lines and
 * starting boundaries into the panel and only then shows the dialog. After it returns,
 * getSeparators, getLineLength and getFirstLineValues read their results from that same panel.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;
import java.util.SortedSet;

public class VisualTextFieldConfigurationDialog extends OkDialog {

    private VisualTextFieldConfigurationPanel panel;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JPanel jPanel1;

    /**
     * Creates new form VisualTextFieldConfigurationDialog
     */
    public VisualTextFieldConfigurationDialog(Window owner) {
        super(owner);
        initComponents();
        setTitle("Editor Visual de Campos");
        // initComponents has already packed the dialog with only the button bar, so pack is called
        // again once the panel is added, to size the dialog for it.
        panel = new VisualTextFieldConfigurationPanel();
        add(panel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean showOkDialog(String[] fileLines, SortedSet<Integer> initialSeparators) {
        try {
            // If loading fails, for example because a line is longer than the first one, the error
            // is shown and false is returned without the dialog ever opening.
            panel.setFileLines(fileLines, initialSeparators);
            return super.showOkDialog();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
        return false;
    }

    public SortedSet<Integer> getSeparators() {
        return panel.getSeparators();
    }

    public int getLineLength() {
        return panel.getLineLength();
    }

    public List<String> getFirstLineValues() {
        return panel.getLineValues(0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonOk);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonCancel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        pack();
    }

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
        // OK passes true and Cancel passes false to OkDialog's close.
        closeOkDialog(true);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        closeOkDialog(false);
    }
}
