/*
 * Two-tab editor for a calculated field. "Propriedades" edits the field's own properties and
 * "Valor" edits its calculated value as a multipart expression. setCalculatedField must run before
 * selectChildNode, which reads the field back from the properties panel and routes a child node to
 * the matching tab and part.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodePropertiesPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.lang.CalculatedField;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.Part;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Painel de edição de campos calculados.
 */
public class CalculatedFieldEditPanel extends JPanel {
    private JTabbedPane tabbedPane;
    private NodePropertiesPanel nodePropertiesPanel;
    private MultipartExpressionPanel partsPanel;

    /**
     * Construtora.
     */
    public CalculatedFieldEditPanel() {
        super(new BorderLayout());
        tabbedPane = new JTabbedPane();
        this.add(tabbedPane, BorderLayout.CENTER);
        nodePropertiesPanel = new NodePropertiesPanel();
        // persistenceName is left out of the properties tab.
        nodePropertiesPanel.getIgnoredPropertyIds().add("persistenceName");
        tabbedPane.addTab("Propriedades", nodePropertiesPanel);
        partsPanel = new MultipartExpressionPanel();
        tabbedPane.addTab("Valor", partsPanel);
    }

    /**
     * Ajusta o campo calculado em edição.
     * @param calculatedField Campo calculado.
     */
    public void setCalculatedField(CalculatedField calculatedField) {
        nodePropertiesPanel.setNode(calculatedField);
        partsPanel.setExpression(calculatedField.getCalculatedValue());
        // Every load returns to the properties tab, whatever tab was open for the previous field.
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Seleciona um nodo filho para edição.
     * @param childNode Nodo.
     */
    public void selectChildNode(Node childNode) {
        CalculatedField calculatedField = (CalculatedField) nodePropertiesPanel.getNode();
        // Checked first, by id, so the field itself always opens the properties tab.
        if (childNode.getId().equals(calculatedField.getId())) {
            tabbedPane.setSelectedComponent(nodePropertiesPanel);
        } else if (childNode instanceof CalculatedValue) {
            tabbedPane.setSelectedComponent(partsPanel);
            // Selecting the calculated value as a whole clears the part selection instead of
            // highlighting one part.
            partsPanel.setSelectedPart(null);
        } else if (childNode instanceof Part) {
            tabbedPane.setSelectedComponent(partsPanel);
            partsPanel.setSelectedPart((Part) childNode);
        } else {
            tabbedPane.setSelectedComponent(partsPanel);
            // For any other node, the first part containing it is selected. If no part contains
            // it, the value tab still opens with nothing selected.
            for (Part part : calculatedField.getCalculatedValue().getParts()) {
                if (NodeUtil.isDescendant(part, childNode)) {
                    partsPanel.setSelectedPart(part);
                    return;
                }
            }
            partsPanel.setSelectedPart(null);
        }
    }
}
