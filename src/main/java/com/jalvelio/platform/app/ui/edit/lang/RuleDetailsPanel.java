/*
 * Details panel for a rule node that adds a tab for editing the rule's parts, limited to
 * comparison parts. The rule itself is passed to the panel as the expression. selectChildNode
 * sends requests for parts to that tab and leaves other requests to the default handling.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.core.node.lang.Rule;

public class RuleDetailsPanel<T extends Rule> extends DefaultNodeDetailsPanel<T> {
    private final MultipartExpressionPanel expressionPanel;

    public RuleDetailsPanel() {
        // Limiting the panel to ConditionPart leaves one add action, which the toolbar shows as a
        // plain add button.
        expressionPanel = new MultipartExpressionPanel(ConditionPart.class);

        addTab(getPartsTabName(), expressionPanel);
    }

    public void setNode(T node) {
        super.setNode(node);

        expressionPanel.setExpression(node);
    }

    public void selectChildNode(Node childNode, String propertyId) {
        // A request for another node, or for the rule with no property, opens the parts tab and
        // selects the first part that is that node or contains it; if none matches, the selection
        // is cleared.
        if (!childNode.getId().equals(getNode().getId()) || propertyId == null) {
            setSelectedTab(expressionPanel);
            for (Part part : expressionPanel.getExpression().getParts()) {
                if (part.getId().equals(childNode.getId()) || NodeUtil.isDescendant(part, childNode)) {
                    expressionPanel.setSelectedPart(part);
                    return;
                }
            }
            expressionPanel.setSelectedPart(null);
        } else {
            // Default behavior (select child node)
            super.selectChildNode(childNode, propertyId);
        }
    }

    /**
     * Subclasses can override this to give the parts tab a different title.
     */
    protected String getPartsTabName() {
        return "Condições";
    }
}
