/*
 * Edits a ValuePart's field type and constant text in an OK/Cancel dialog. showOkDialog fills the
 * type combo box from ValuePart.getPossibleFieldTypes, loads the part's current type and text, and
 * then hands control to the inherited showOkDialog. The Ok button runs ok(), which writes both
 * into the part and asks the part to parse them, closing only when parsing succeeds. The Cancel
 * button closes with false and never touches the part. ok() relies on the part field that
 * showOkDialog stores, so it only works after that call.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.lang.ValuePart;
import com.jalvelio.platform.util.InvalidValueException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

/**
 * Dialog for editing the field type and constant value of a value part
 */
public class ValuePartEditDialog extends OkDialog {

    /**
     * Assigned on each showOkDialog call; ok() writes to this object in place, so the caller's own
     * ValuePart is the one changed.
     */
    private ValuePart part;

    /**
     * Constructs dialog.
     *
     * @param owner owner window
     */
    public ValuePartEditDialog(Window owner) {
        super(owner);
        initComponents();

        // Lets Enter trigger Ok, so a typed value goes through the same parse check as a click.
        getRootPane().setDefaultButton(jButtonOk);
        // Runs after initComponents has called pack(), so the centering uses the packed window
        // size.
        setLocationRelativeTo(owner);
    }

    /**
     * Shows dialog for editing ValuePart object
     *
     * @param part ValuePart to edit
     * @return true if OK pressed
     *
     * @see ValuePart
     */
    public boolean showOkDialog(ValuePart part) {
        this.part = part;

        // Clearing first drops the placeholder items from initComponents and any types from an
        // earlier call, so reusing the dialog does not duplicate entries.
        jComboBoxFieldType.removeAllItems();
        GuiHelper.fillComboBox(jComboBoxFieldType, ValuePart.getPossibleFieldTypes());

        // The combo box is not editable, so a type that is not among the possible types leaves the
        // current selection unchanged.
        jComboBoxFieldType.setSelectedItem(part.getFieldType());
        jTextFieldConstantValue.setText(part.getValue());

        jTextFieldConstantValue.requestFocusInWindow(); // Change focus here
        return super.showOkDialog();
    }

    private void ok() {
        try {
            // The part is written before the text is checked; after a parse warning the old type
            // and text are put back, so Cancel leaves the part unchanged.
            FieldType oldFieldType = part.getFieldType();
            String oldValue = part.getValue();
            part.setFieldType((FieldType)jComboBoxFieldType.getSelectedItem());
            part.setValue(jTextFieldConstantValue.getText());

            /*
            Checks that the value can be parsed.
            If a parse exception occurs, shows a warning message
            and keeps the dialog open.
            */
            try {
                // Called only for its exception; the parsed result is discarded, so the check is
                // the part's own parsing of the newly set type and text.
                part.getParsedValue();
                // Hides the window before closeOkDialog(true) runs below; on a parse failure this
                // line is skipped.
                setVisible(false); // Close this window value

            } catch (InvalidValueException ex) {
                part.setFieldType(oldFieldType);
                part.setValue(oldValue);
                GuiHelper.showWarning(this, ex.getMessage());
                // Returning here skips closeOkDialog, so the user can correct the text and press
                // Ok again.
                return; // do not close
            }
            closeOkDialog(true);
        } catch (Exception ex) {
            // Any other exception, including one thrown by setFieldType or setValue, is reported
            // here; the dialog stays open, and the part keeps whatever was set before the failure,
            // because only the parse failure path restores the old values.
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * Empty handler: picking a type changes nothing until Ok is pressed.
     */
    private void jComboBoxFieldTypeItemStateChanged(ItemEvent evt) {
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        ok();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Closes without calling ok(), so nothing typed reaches the part.
        closeOkDialog(false);
    }

    /**
     * Gui initialisation
     */
    private void initComponents() {
        // Builds a two-row grid with labels on the left and the type combo box and value field on
        // the right; the right column has weightx 1.0, so it takes all extra width. The buttons
        // sit right-aligned below.
        java.awt.GridBagConstraints gridBagConstraints;

        jPanelMain = new javax.swing.JPanel();
        jLabelFieldType = new javax.swing.JLabel();
        jLabelConstantValue = new javax.swing.JLabel();
        jComboBoxFieldType = new javax.swing.JComboBox<>();
        jTextFieldConstantValue = new javax.swing.JTextField();
        jPanelButtons = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setTitle("Valor Constante");
        setMinimumSize(new java.awt.Dimension(350, 130));

        jPanelMain.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanelMain.setMinimumSize(new java.awt.Dimension(300, 83));
        jPanelMain.setLayout(new java.awt.GridBagLayout());

        jLabelFieldType.setText("Tipo:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelMain.add(jLabelFieldType, gridBagConstraints);

        jLabelConstantValue.setText("Valor:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelMain.add(jLabelConstantValue, gridBagConstraints);

        // These placeholder items are replaced in showOkDialog before the dialog is shown.
        jComboBoxFieldType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {
                "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxFieldType.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxFieldTypeItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelMain.add(jComboBoxFieldType, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelMain.add(jTextFieldConstantValue, gridBagConstraints);

        getContentPane().add(jPanelMain, java.awt.BorderLayout.CENTER);

        jPanelButtons.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 4, 4));
        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);

        getContentPane().add(jPanelButtons, java.awt.BorderLayout.PAGE_END);

        // Sizes the window to its preferred layout, no smaller than the 350 x 130 minimum set
        // above.
        pack();
    }


    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JComboBox jComboBoxFieldType;
    private javax.swing.JLabel jLabelConstantValue;
    private javax.swing.JLabel jLabelFieldType;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JTextField jTextFieldConstantValue;
}
