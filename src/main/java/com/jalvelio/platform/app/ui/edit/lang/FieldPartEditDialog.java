/*
 * Lets the user choose which field a FieldPart refers to. showOkDialog stores the part and refills
 * the combo box with a leading null entry followed by the part's possible fields. It preselects
 * the current field by id, sets Ok as the default button and returns whatever the inherited
 * showOkDialog() returns. Ok writes the selected item back through setField and closes with true.
 * Cancel closes with false and leaves the part unchanged.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.lang.FieldPart;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldPartEditDialog extends OkDialog {

    /**
     * The part being edited. showOkDialog sets it and ok() reads it, so ok() can only run after a
     * showOkDialog call.
     */
    private FieldPart part;

    /**
     * Creates new form FieldPartEditDialog
     * @param owner The owner window.
     */
    public FieldPartEditDialog(Window owner) {
        super(owner);

        initComponents();
        // The renderer is installed once here because the same combo box is refilled on every
        // showOkDialog call.
        jComboBoxField.setRenderer(new IconifiableListRenderer());
        // Runs after initComponents has packed the dialog, so its final size is known when it is
        // centered on the owner.
        setLocationRelativeTo(owner);
    }

    public boolean showOkDialog(FieldPart part) {
        this.part = part;

        // The list is rebuilt on every call so that a reused dialog never keeps the fields of a
        // previous part.
        jComboBoxField.removeAllItems();
        // The null entry lets the user pick no field at all; ok() then stores null as the part's
        // field.
        jComboBoxField.addItem(null);
        GuiHelper.fillComboBox(jComboBoxField, part.getPossibleFields());
        Field field = part.getField();
        if (field != null) {
            // The match uses the field's id rather than the object, through GuiHelper.
            GuiHelper.selectComboBoxItemById(jComboBoxField, field.getId());
        } else {
            // With no current field the null entry is selected, so pressing Ok without changing
            // anything keeps the field null.
            jComboBoxField.setSelectedItem(null);
        }
        // Pressing Enter triggers Ok, which commits the current selection.
        getRootPane().setDefaultButton(jButtonOk);

        return showOkDialog();
    }

    private void ok() {
        // Casting the null entry yields null, so choosing the first item clears the part's field.
        part.setField((Field) jComboBoxField.getSelectedItem());
        closeOkDialog(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new JPanel();
        jLabelField = new JLabel();
        jComboBoxField = new JComboBox<>();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        // Closing from the title bar disposes the window without calling ok(), so the part is left
        // as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Campo");
        setMinimumSize(new Dimension(350, 110));

        jPanelMain.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanelMain.setLayout(new GridBagLayout());

        jLabelField.setText("Campo:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jLabelField, gridBagConstraints);

        jComboBoxField.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jComboBoxField, gridBagConstraints);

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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanelMain.add(jPanelButtons, gridBagConstraints);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        ok();
    }//GEN-LAST:event_jButtonOkActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // The part is not touched, so Cancel discards the selection.
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JComboBox jComboBoxField;
    private JLabel jLabelField;
    private JPanel jPanelButtons;
    private JPanel jPanelMain;
    // End of variables declaration//GEN-END:variables
}
