/*
 * Extends the rule details panel with a "Valor" tab that edits the case rule's value as a
 * multipart expression. selectChildNode routes the rule itself and nodes outside the value to the
 * base panel, and nodes inside the value to the tab and part that hold them.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.lang.CaseRule;
import com.jalvelio.platform.core.node.lang.MultipartExpression;
import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.util.ListMap;

/**
 * Painel de detalhes de condicionais.
 */
public class CaseRuleDetailsPanel extends RuleDetailsPanel<CaseRule> {
    private MultipartExpressionPanel valuePanel;

    /**
     * Construtora.
     */
    public CaseRuleDetailsPanel() {
        valuePanel = new MultipartExpressionPanel();
        this.addTab("Valor", valuePanel);
    }

    @Override
    public void setNode(CaseRule node) {
        super.setNode(node);
        // Requires the rule's value to be a MultipartExpression; the same cast is repeated in
        // selectChildNode.
        valuePanel.setExpression((MultipartExpression) node.getValue());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode.getId().equals(this.getNode().getId())) {
            super.selectChildNode(childNode, propertyId);
        } else if (childNode.getId().equals(getNode().getValue().getId())) {
            this.setSelectedTab(valuePanel);
            valuePanel.setSelectedPart(null);
        } else if (NodeUtil.isDescendant(getNode().getValue(), childNode)) {
            this.setSelectedTab(valuePanel);
            // Searches parts in order and stops at the first that is the node or contains it. If
            // none matches, the selection is cleared while the tab stays open.
            for (Part part : (ListMap<Part>) ((MultipartExpression) getNode().getValue()).getParts()) {
                if (part.getId().equals(childNode.getId())
                        || NodeUtil.isDescendant(part, childNode)) {
                    valuePanel.setSelectedPart(part);
                    return;
                }
            }
            valuePanel.setSelectedPart(null);
        } else {
            // Nodes outside the value, and outside the rule itself, are left for the base rule
            // panel to place.
            super.selectChildNode(childNode, propertyId);
        }
    }

    /**
     * Obtem a partir de onde a definição do tipo padrão foi inicializada.
     * @return Origem.
     */
    public DefaultValueType getDefaultValueType() {
        // The default value type lives on the value editor, so both the getter and the setter
        // delegate to it.
        return valuePanel.getDefaultValueType();
    }

    /**
     * Ajusta a partir de onde a definição do tipo padrão deve ser inicializada.
     * @param defaults Definição.
     */
    public void setDefaultValueType(DefaultValueType defaults) {
        valuePanel.setDefaultValueType(defaults);
    }
}
