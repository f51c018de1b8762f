/*
 * Builds a number display mask from the values of this subpanel's controls and publishes it
 * whenever one of them changes. The constructor lays out the controls first, then uses the number
 * type to decide whether the symbol row is shown. The spinner, the symbol field and the checkbox
 * each route their events to updateMask. updateMask composes the mask string, stores it with
 * setMask, and only then notifies the inherited change listener.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Subpanel to specific interaction with number mask.
 *
 */
public class NumberMaskSubpanel extends MaskEditSubpanel {
    
    /**
     * Types of numbers.
     */
    public enum NumberType {
        DECIMAL_NUMBER,
        /**
         * The symbol label and field are shown only for this type, and the field is prefilled with
         * "R$".
         */
        CURRENCY_NUMBER,
        /**
         * updateMask appends " %" to the mask only for this type.
         */
        PERCENTAGE_NUMBER;
    }
    
    /**
     * Set once in the constructor; updateMask reads it to decide on the percent suffix.
     */
    private NumberType numberType;
    
    private JCheckBox jCheckBoxThousandSeparator;
    private JLabel jLabelDecimalPlaces;
    private JLabel jLabelSymbol;
    private JSpinner jSpinnerDecimal;
    private JTextField jTextFieldSymbol;
    
    /**
     * Creates a new instance.
     * 
     * @param numberType type of number.
     */
    public NumberMaskSubpanel(NumberType numberType) {
        this.initComponents();
        
        this.numberType = numberType;
        // For the other two types the symbol field stays hidden and its text stays empty, so
        // updateMask adds no prefix for them.
        if (numberType != NumberType.CURRENCY_NUMBER) {
            this.jLabelSymbol.setVisible(false);
            this.jTextFieldSymbol.setVisible(false);
        } else {
            this.jTextFieldSymbol.setText("R$");
        }
    }
    
    @Override
    void updateMask() {
        // For example, a currency type with symbol "R$", the separator checked and 2 decimals
        // gives "R$ #.##0,00"; a percentage type with the separator unchecked and 1 decimal gives
        // "0,0 %".
        String newMask = "";
        
        String symbol = this.jTextFieldSymbol.getText();
        if (!symbol.isEmpty()) {
            newMask = symbol + " ";
        }
        
        if (this.jCheckBoxThousandSeparator.isSelected()) {
            newMask += "#.##0";
        } else {
            newMask += "0";
        }
        
        // The cast holds because the spinner model is built with an Integer start value and an
        // Integer step, and it never goes below 0.
        int decimal = (Integer) jSpinnerDecimal.getModel().getValue();
        if (decimal > 0) {
            StringBuilder maskBuilder = new StringBuilder(",");
            for (int i = 0; i < decimal; i++) {
                maskBuilder.append("0");
            }
            newMask += maskBuilder.toString();
        }
        
        if (this.numberType == NumberType.PERCENTAGE_NUMBER) {
            newMask += " " + "%";
        }
        
        // The mask is stored before listeners are told, so a listener that reads the mask sees the
        // new value.
        setMask(newMask);
        
        this.getChangeListener().stateChanged(new ChangeEvent(this));
    }
    
    // Generated code
    
    private void initComponents() {
        
        jLabelDecimalPlaces = new JLabel();
        jLabelSymbol = new JLabel();
        jSpinnerDecimal = new JSpinner();
        jTextFieldSymbol = new JTextField();
        jCheckBoxThousandSeparator = new JCheckBox();

        GridBagLayout layout = new GridBagLayout();
        // Columns 1 and 3 and rows 1, 3 and 5 are 5-pixel gaps; components sit only at even grid
        // indices.
        layout.columnWidths = new int[]{0, 5, 0};
        layout.rowHeights = new int[]{0, 5, 0, 5, 0, 5, 0};
        setLayout(layout);

        jLabelDecimalPlaces.setText("Casas decimais:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(jLabelDecimalPlaces, gridBagConstraints);

        jLabelSymbol.setText("Símbolo:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(jLabelSymbol, gridBagConstraints);

        // The range starts at 0 and has no upper bound, and the step is 1.
        jSpinnerDecimal.setModel(new SpinnerNumberModel(0, 0, null, 1));
        jSpinnerDecimal.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSpinnerDecimalStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // This gives any extra width to the control column, not to the label column.
        gridBagConstraints.weightx = 1.0;
        add(jSpinnerDecimal, gridBagConstraints);

        // Key release is used because by then the field's text already includes the typed
        // character.
        jTextFieldSymbol.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTextFieldSymbolKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        add(jTextFieldSymbol, gridBagConstraints);

        jCheckBoxThousandSeparator.setText("Usar separador de 1000 (.)");
        jCheckBoxThousandSeparator.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxThousandSeparatorItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // Spans the label column, the gap and the control column; weighty pushes the rows above to
        // the top.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty = 1.0;
        add(jCheckBoxThousandSeparator, gridBagConstraints);
    }

    private void jSpinnerDecimalStateChanged(ChangeEvent evt) {
        updateMask();
    }

    private void jTextFieldSymbolKeyReleased(KeyEvent evt) {
        updateMask();
    }

    private void jCheckBoxThousandSeparatorItemStateChanged(ItemEvent evt) {
        updateMask();
    }
    
}
