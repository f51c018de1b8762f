package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.lang.CalculatedField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Janela de edição de campos calculados.
 */
public class CalculatedFieldEditDialog extends JDialog {
    private final CalculatedFieldEditPanel editPanel;
    private JButton jButtonClose;
    private JPanel jPanelButtons;

    /**
     * Construtora.
     * @param owner Janela da interface. Pode ser nula.
     */
    public CalculatedFieldEditDialog(final Window owner) {
        // Application modal, so setVisible(true) in showDialog blocks until the dialog is hidden
        // or disposed.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
        this.setTitle("Edição de Campo Calculado");
        // The edit panel is added after initComponents so it takes the center above the button
        // bar. pack runs again to size the dialog around it.
        this.editPanel = new CalculatedFieldEditPanel();
        this.add(this.editPanel, BorderLayout.CENTER);
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    /**
     * Mostra a janela de edição.
     * @param calculatedField Campo calculado.
     */
    public void showDialog(final CalculatedField calculatedField) {
        this.editPanel.setCalculatedField(calculatedField);
        // Returns only once the dialog is closed, because it is modal.
        this.setVisible(true);
    }

    /**
     * Mostra a janela de edição.
     * @param calculatedField Campo calculado.
     * @param childNode Nodo filho a ser selecionado.
     */
    public void showDialog(final CalculatedField calculatedField, final Node childNode) {
        this.editPanel.setCalculatedField(calculatedField);
        // The field must be set first, because the child is matched against the field just loaded.
        this.editPanel.selectChildNode(childNode);
        this.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelButtons = new JPanel();
        jButtonClose = new JButton();

        // Closing from the window frame disposes the dialog, while the close button only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(600, 400));

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle");
        jButtonClose.setText(bundle.getString("ACTION_CLOSE"));
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonClose);

        getContentPane().add(jPanelButtons, BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent e) {
        // Hiding keeps the dialog and its panel for a later showDialog call.
        this.setVisible(false);
    }

}
