package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.Part;

import java.awt.BorderLayout;

/**
 * Painel de detalhes de valores calculados.
 */
public class CalculatedValueDetailsPanel extends NodeDetailsPanel<CalculatedValue> {

    /**
     * Painel de edição de partes.
     */
    private final MultipartExpressionPanel partsPanel;

    /**
     * Construtora.
     */
    public CalculatedValueDetailsPanel() {
        super(new BorderLayout());
        partsPanel = new MultipartExpressionPanel();
        this.add(partsPanel, BorderLayout.CENTER);
    }

    @Override
    public CalculatedValue getNode() {
        // The edited value is held only by the parts panel. This panel keeps no copy of its own.
        return (CalculatedValue) partsPanel.getExpression();
    }

    @Override
    public void setNode(CalculatedValue node) {
        partsPanel.setExpression(node);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Selects the part that is the child or contains it, and the first match in part order
        // wins. With no match the selection is cleared.
        for (Part part : getNode().getParts()) {
            if (part.getId().equals(childNode.getId()) || NodeUtil.isDescendant(part, childNode)) {
                partsPanel.setSelectedPart(part);
                return;
            }
        }
        partsPanel.setSelectedPart(null);
    }

    /**
     * Obtem a partir de onde a definição do tipo padrão foi inicializada.
     * @return Origem.
     */
    public DefaultValueType getDefaultValueType() {
        // The setting is held by the parts panel.
        return partsPanel.getDefaultValueType();
    }

    /**
     * Ajusta a partir de onde a definição do tipo padrão deve ser inicializada.
     * @param defaults Definição.
     */
    public void setDefaultValueType(DefaultValueType defaults) {
        partsPanel.setDefaultValueType(defaults);
    }

    /**
     * Ajusta a parte selecionada
     * @param part Parte.
     */
    public void setSelectedPart(Part part) {
        if (partsPanel != null) {
            partsPanel.setSelectedPart(part);
        }
    }
}
