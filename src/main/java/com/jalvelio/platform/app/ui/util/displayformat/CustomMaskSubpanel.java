/*
 * Lets the user type a free-form mask into a text field and reports it upward on each key release.
 * The constructor fills the field with the current mask, or with a default by field type when that
 * mask is null or empty. The mask itself is only set once updateMask runs, which the owning panel
 * triggers after attaching its change listener.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import com.jalvelio.platform.core.node.FieldType;

import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

public class CustomMaskSubpanel extends MaskEditSubpanel {

    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField jTextFieldCustomMask;

    /**
     * Example: a null mask with NUMBER shows "0,00", and with DATE_TIME shows "DD/MM/YYYY"; with
     * any other type the field stays empty.
     */
    public CustomMaskSubpanel(FieldType fieldType, String currentMask) {
        initComponents();
        if ((currentMask != null) && !currentMask.isEmpty()) {
            jTextFieldCustomMask.setText(currentMask);
        } else {
            if (fieldType == FieldType.NUMBER) {
                jTextFieldCustomMask.setText("0,00");
            } else if (fieldType == FieldType.DATE_TIME) {
                jTextFieldCustomMask.setText("DD/MM/YYYY");
            }
        }
    }

    @Override
    void updateMask() {
        String customMask = jTextFieldCustomMask.getText();
        setMask(customMask);
        // The listener is called without a null check, so setChangeListener must come before any
        // key release or direct updateMask call.
        getChangeListener().stateChanged(new ChangeEvent(this));
    }

  @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jLabel1 = new javax.swing.JLabel();
        jTextFieldCustomMask = new javax.swing.JTextField();

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // The 5-pixel middle column spaces the label in column 0 from the stretching field in
        // column 2.
        layout.columnWidths = new int[] {0, 5, 0};
        layout.rowHeights = new int[] {0};
        setLayout(layout);

        jLabel1.setText("Formato:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(jLabel1, gridBagConstraints);

        jTextFieldCustomMask.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTextFieldCustomMaskKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(jTextFieldCustomMask, gridBagConstraints);
    }

    private void jTextFieldCustomMaskKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jTextFieldCustomMaskKeyReleased
        updateMask();
    }//GEN-LAST:event_jTextFieldCustomMaskKeyReleased

}
