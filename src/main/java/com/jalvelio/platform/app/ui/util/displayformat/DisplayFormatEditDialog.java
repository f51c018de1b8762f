/*
 * Dialog that wraps one MaskEditPanel in a tab, with Ok and Cancel buttons that close through
 * closeOkDialog with true and false. Callers construct it, pass the stored format to
 * setDisplayFormat, call showOkDialog, and read getDisplayFormat when it returns true, as the
 * configurator does.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.Node;

import java.awt.Frame;
import java.awt.event.ActionEvent;

public class DisplayFormatEditDialog extends OkDialog {

    /**
     * Kept from construction; the mask panel reads the field type from it.
     */
    private Node node;
    private MaskEditPanel maskPanel;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelContent;
    private javax.swing.JTabbedPane jTabbedPane1;

    public DisplayFormatEditDialog(Frame parent, Node node) {
        super(parent);
        // initComponents must run first because it creates the tabbed pane the mask panel is added
        // to.
        initComponents();
        this.node = node;

        maskPanel = new MaskEditPanel(node);
        jTabbedPane1.add(maskPanel, "Número");

        // Centred after the tab is added; pack in initComponents has already sized the window from
        // the 550 by 400 preferred size.
        setLocationRelativeTo(parent);
    }

    @Override
    protected boolean showOkDialog() {
        return super.showOkDialog();
    }

    public void setDisplayFormat(String displayFormat) {
        // The string may carry the "mask: " prefix; the panel strips it and, for a non-empty
        // value, switches to the custom category.
        maskPanel.setMask(displayFormat);
    }

    public String getDisplayFormat() {
        // Returns the mask with the prefix, or an empty string when no mask is set, so General is
        // stored as empty.
        return maskPanel.getFinalMask();
    }

  @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelContent = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanelButtons = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new java.awt.Dimension(550, 400));

        jPanelContent.setLayout(new java.awt.BorderLayout());
        jPanelContent.add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanelContent, java.awt.BorderLayout.CENTER);

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);

        getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        closeOkDialog(true);
    }//GEN-LAST:event_jButtonOkActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

}
