/*
 * Edits a constant value node with a text field for the value and a combo box for its field type.
 * Both controls write into the node as soon as they change. setNode refills the combo with the
 * node's allowed field types and loads the node's current value and type. selectChildNode does
 * nothing.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.lang.ConstantValue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Painel de detalhes de valores constantes.
 */
public class ConstantValueDetailsPanel extends NodeDetailsPanel {
    private JTextField textFieldValue;
    private JComboBox comboBoxFieldType;
    private ConstantValue constantValue;

    /**
     * Construtora padrão.
     */
    public ConstantValueDetailsPanel() {
        super(new BorderLayout());
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPanel.add(new JLabel("Valor:"));
        textFieldValue = new JTextField();
        // Fixes the width at 200 pixels and keeps the field's natural height.
        textFieldValue.setPreferredSize(new Dimension(200, (int) textFieldValue.getPreferredSize().getHeight()));
        textFieldValue.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                updateNodeValue();
            }

            public void removeUpdate(DocumentEvent e) {
                updateNodeValue();
            }

            public void insertUpdate(DocumentEvent e) {
                updateNodeValue();
            }

            // Every insert, remove or attribute change copies the whole text into the node, so the
            // node always matches what is typed.
            public void updateNodeValue() {
                constantValue.setValue(textFieldValue.getText());
            }
        });
        topPanel.add(textFieldValue);
        comboBoxFieldType = new JComboBox();
        comboBoxFieldType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events write the type, so the paired DESELECTED event of a switch
                // is ignored. Nothing is written while no node is bound.
                if ((constantValue != null) && (e.getStateChange() == ItemEvent.SELECTED)) {
                    constantValue.setFieldType((FieldType) e.getItem());
                }
            }
        });
        topPanel.add(comboBoxFieldType);
        this.add(topPanel, BorderLayout.NORTH);
    }

    @Override
    public Node getNode() {
        return constantValue;
    }

    @Override
    public void setNode(Node node) {
        // The node is cleared first so the item events fired by emptying and refilling the combo
        // cannot overwrite any field type.
        constantValue = null;
        comboBoxFieldType.removeAllItems();
        GuiHelper.fillComboBox(comboBoxFieldType, node.getPossiblePropertyValues(ConstantValue.PROP_FIELD_TYPE));
        // The node is bound before setText, so the document events that setText fires write the
        // same text back into this node.
        constantValue = (ConstantValue) node;
        textFieldValue.setText(constantValue.getValue());
        // The SELECTED event fired here writes the node's own type back, leaving it unchanged.
        comboBoxFieldType.setSelectedItem(constantValue.getFieldType());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
    }

}
