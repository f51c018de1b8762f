package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.Node;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Base for panels that show the details of a node of type T. The model context stays null until it
 * is set. prepare, stopEdit and dispose do nothing here, so subclasses override only what they
 * need.
 */
public abstract class NodeDetailsPanel<T extends Node> extends JPanel {
    private ModelContext modelContext = null;

    public NodeDetailsPanel() {
        super();
    }

    public NodeDetailsPanel(LayoutManager layout) {
        super(layout);
    }

    public void setModelContext(ModelContext modelContext_) {
        modelContext = modelContext_;
    }

    public ModelContext getModelContext() {
        return modelContext;
    }

    public void prepare() {
        // default NOOP implementation
    }

    public void stopEdit() {
        // default NOOP implementation
    }

    public void dispose() {
        // default NOOP implementation
    }

    /**
     * Returns the node displayed by this panel.
     *
     * @return the node displayed by this panel.
     */
    public abstract T getNode();

    /**
     * Sets the node displayed by this panel.
     *
     * @param node the node to show in this panel.
     */
    public abstract void setNode(T node);

    /**
     * Selects the node child of the given category.
     */
    public abstract void selectChildNode(Node childNode, String category);
}
