/*
 * Shows a group view's details with an extra "Definição" tab that edits the view's group
 * transformation. setNode loads the node into the base panel and hands its group transformation to
 * that tab. selectChildNode sends the view itself to the base panel and any other node to the
 * transformation tab.
 */
package com.jalvelio.platform.app.ui.edit.element.presentation;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.transformation.GroupTransformationPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.presentation.GroupView;

/**
 * Painel de detalhes de grupos de visualização.
 */
public class GroupViewDetailsPanel extends DefaultNodeDetailsPanel<GroupView> {
    private GroupTransformationPanel transformationPanel;

    /**
     * Construtor.
     */
    public GroupViewDetailsPanel() {
        transformationPanel = new GroupTransformationPanel();
        addTab("Definição", transformationPanel);
    }

    @Override
    public void setNode(GroupView node) {
        super.setNode(node);
        transformationPanel.setGroupTransformation(node.getGroupTransformation());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Nodes are matched by id, not by reference, so an equal-id copy of the view still counts
        // as the view itself.
        if (childNode.getId().equals(getNode().getId())) {
            super.selectChildNode(childNode, propertyId);
        } else {
            setSelectedTab(transformationPanel);
            transformationPanel.selectChildNode(childNode);
        }
    }
}
