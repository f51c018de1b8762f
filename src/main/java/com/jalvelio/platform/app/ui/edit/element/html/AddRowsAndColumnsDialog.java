/*
 * Dialog that asks for a number of rows and a number of columns, each chosen with a spinner
 * limited to 1 through 100. The constructor builds the layout, then puts bounded models on the
 * spinners. Callers call showOkDialog and, when it returns true, read getRowCount and
 * getColumnCount. The OK button ends the dialog with closeOkDialog(true) and the Cancel button
 * with closeOkDialog(false).
 */
package com.jalvelio.platform.app.ui.edit.element.html;

import com.jalvelio.platform.app.ui.util.OkDialog;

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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

public class AddRowsAndColumnsDialog extends OkDialog {

    /**
     * Every component field is assigned only in initComponents, so that method must run before
     * anything else touches them.
     */
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanelButtons;
    private JPanel jPanelMain;
    private JSpinner jSpinnerColumnCount;
    private JSpinner jSpinnerRowCount;

    public AddRowsAndColumnsDialog(Window owner) {
        super(owner);
        initComponents();
        // Replaces the default models that initComponents left on the spinners with ones that
        // start at 1, allow 1 to 100 and step by 1. As a result, a zero or negative count can't be
        // entered and the getters see a value in that range.
        jSpinnerRowCount.setModel(new SpinnerNumberModel(1, 1, 100, 1));
        jSpinnerColumnCount.setModel(new SpinnerNumberModel(1, 1, 100, 1));
        // Pressing Enter anywhere in the dialog acts like clicking OK and ends it with a true
        // result.
        getRootPane().setDefaultButton(jButtonOk);
        // Runs after the pack call in initComponents, so the final size is known when the window
        // is placed over its owner.
        setLocationRelativeTo(owner);
    }

    public int getRowCount() {
        // The cast holds because the model was built from int arguments, which box to Integer. A
        // model built from another Number type would make this throw ClassCastException.
        return (Integer) jSpinnerRowCount.getValue();
    }

    public int getColumnCount() {
        return (Integer) jSpinnerColumnCount.getValue();
    }

    @Override
    public boolean showOkDialog() {
        return super.showOkDialog();
    }

    private void initComponents() {

        jPanelMain = new JPanel();
        jLabel1 = new JLabel();
        jSpinnerRowCount = new JSpinner();
        jLabel2 = new JLabel();
        jSpinnerColumnCount = new JSpinner();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        // Closing from the title bar disposes the window without going through either button
        // handler.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Linhas/Colunas");
        setMinimumSize(new Dimension(250, 130));

        jPanelMain.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanelMain.setLayout(new GridBagLayout());

        jLabel1.setText("Linhas:");
        // This label and the spinner after it leave gridx and gridy at RELATIVE, so they sit side
        // by side in row 0. The second pair sets column 0 and column 1 of row 1 explicitly.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // Horizontal fill with weightx 1.0 gives the spinner column all the spare width when the
        // dialog is widened, while the label column keeps its preferred width.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jSpinnerRowCount, gridBagConstraints);

        jLabel2.setText("Colunas:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jSpinnerColumnCount, gridBagConstraints);
        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        jPanelButtons.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);
        getContentPane().add(jPanelButtons, BorderLayout.PAGE_END);

        // Sizes the window to its contents, but never below the 250x130 minimum set above.
        pack();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        closeOkDialog(true);
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        closeOkDialog(false);
    }

}
