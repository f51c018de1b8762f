/*
 * Tree-based details panel for presentation elements that, after the base setNode, hides children
 * with spec id "ChartGrid" from the tree when the model context runs an embedded engine.
 */
package com.jalvelio.platform.app.ui.edit.element.presentation;

import com.jalvelio.platform.app.ui.edit.TreeNodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;

/**
 * Painel de detalhes dos elementos de apresentação.
 */
public class PresentationDetailsPanel extends TreeNodeDetailsPanel {

    @Override
    public void setNode(Node node) {
        super.setNode(node);
        if (getModelContext().isEmbeddedEngine()) {
            getTreePanel().getIgnoredChildSpecIds().add("ChartGrid");
        }
    }
}
