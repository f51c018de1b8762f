/*
 * Generic details panel for a node: a toolbar on top and a tabbed pane below, whose first tab is
 * an optional properties panel. Callers can add more tabs and can place a bottom component under
 * the tabs in a vertical split. setNode passes the node to the properties panel and resets the
 * view. prepare, stopEdit and dispose run the inherited behavior, then reach the bottom component,
 * then each tab in index order, whenever that component is itself a NodeDetailsPanel.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.Node;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class DefaultNodeDetailsPanel<T extends Node> extends NodeDetailsPanel<T> {

    private T node;
    private JToolBar toolBar;
    private JTabbedPane tabbedPane;
    private NodePropertiesPanel nodePropertiesPanel;
    private JSplitPane splitPane;
    private JComponent bottomComponent;

    public DefaultNodeDetailsPanel() {
        this(true);
    }

    public DefaultNodeDetailsPanel(boolean showPropertiesPanel) {
        super(new BorderLayout());

        this.toolBar = GuiBuilder.createToolBar();
        add(this.toolBar, java.awt.BorderLayout.NORTH);


        this.bottomComponent = null;
        this.splitPane = null;

        this.tabbedPane = new JTabbedPane();

        // When showPropertiesPanel is false, nodePropertiesPanel stays null:
        // getNodePropertiesPanel returns null, and the methods that use the panel check for null
        // first.
        if (showPropertiesPanel) {
            this.nodePropertiesPanel = newPropertiesPanel();
            tabbedPane.addTab("Propriedades", this.nodePropertiesPanel);
        }


        add(tabbedPane, java.awt.BorderLayout.CENTER);
    }

    /**
     * Overridable factory for the properties tab; it is called during construction, before a
     * subclass's own fields are set.
     */
    public NodePropertiesPanel newPropertiesPanel() {
        return new NodePropertiesPanel();
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public NodePropertiesPanel getNodePropertiesPanel() {
        return nodePropertiesPanel;
    }

    public void addTab(String name, Component component) {
        tabbedPane.addTab(name, component);
    }

    public void insertTab(String name, Component component, int index) {
        tabbedPane.insertTab(name, null, component, null, index);
    }

    public void setSelectedTab(Component component) {
        tabbedPane.setSelectedComponent(component);
    }


    public int getTabIndex(Component component) {
        return tabbedPane.indexOfComponent(component);
    }

    /**
     * Returns false and changes nothing when component is not one of the tabs.
     */
    public boolean setTabName(String name, Component component) {
        int index = tabbedPane.indexOfComponent(component);
        if (index >= 0) {
            tabbedPane.setTitleAt(index, name);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Replaces all of this panel's current children, the toolbar included, with a vertical split
     * that has the tabs on top and the given component below. Each call builds a new split pane.
     */
    public void setBottomComponent(JComponent bottomComponent) {
        this.bottomComponent = bottomComponent;

        removeAll();

        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        GuiBuilder.configureSplitPane(splitPane);
        this.splitPane.setTopComponent(tabbedPane);
        this.splitPane.setBottomComponent(bottomComponent);

        add(splitPane, BorderLayout.CENTER);
    }

    public JComponent getBottomComponent() {
        return bottomComponent;
    }


    @Override
    public void setNode(T node) {
        this.node = node;
        if (this.nodePropertiesPanel != null) {
            this.nodePropertiesPanel.setNode(node);
        }

        // Each new node starts on the first tab, which is the properties tab when it exists.
        if (this.tabbedPane.getTabCount() > 0) {
            this.tabbedPane.setSelectedIndex(0);
        }

        if (this.splitPane != null) {
            // The divider goes back to 200 pixels on every setNode, but only after a bottom
            // component has been set.
            this.splitPane.setDividerLocation(200);
        }


    }

    @Override
    public T getNode() {
        return node;
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (this.nodePropertiesPanel != null) {
            tabbedPane.setSelectedComponent(this.nodePropertiesPanel);

            if (childNode.getId().equals(node.getId())) {
                this.nodePropertiesPanel.setSelectedProperty(propertyId);
            } else {
                this.nodePropertiesPanel.setSelectedProperty(null);
            }
        }
    }

    @Override
    public void prepare() {
        super.prepare();

        if (bottomComponent instanceof NodeDetailsPanel) {
            ((NodeDetailsPanel)bottomComponent).prepare();
        }

        for (int i = 0; i < tabbedPane.getTabCount(); i ++) {
            Component component = tabbedPane.getComponentAt(i);
            if (component instanceof NodeDetailsPanel) {
                ((NodeDetailsPanel)component).prepare();
            }
        }
    }

    @Override
    public void stopEdit() {
        super.stopEdit();

        if (this.nodePropertiesPanel != null) {
            this.nodePropertiesPanel.stopCellEditing();
        }

        if (bottomComponent instanceof NodeDetailsPanel) {
            ((NodeDetailsPanel)bottomComponent).stopEdit();
        }

        for (int i = 0; i < tabbedPane.getTabCount(); i ++) {
            Component component = tabbedPane.getComponentAt(i);
            if (component instanceof NodeDetailsPanel) {
                ((NodeDetailsPanel)component).stopEdit();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (bottomComponent instanceof NodeDetailsPanel) {
            ((NodeDetailsPanel)bottomComponent).dispose();
        }

        for (int i = 0; i < tabbedPane.getTabCount(); i ++) {
            Component component = tabbedPane.getComponentAt(i);
            if (component instanceof NodeDetailsPanel) {
                ((NodeDetailsPanel)component).dispose();
            }
        }

    }

    public void removeTab(Component component) {
        tabbedPane.remove(component);
    }
}
