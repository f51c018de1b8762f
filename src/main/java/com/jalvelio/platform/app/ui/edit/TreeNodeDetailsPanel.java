/*
 * Shows a node as a tree on the left of a split pane, the details panel of the selected tree item
 * on the right, and a toolbar above with an add-child popup button and move up/down buttons.
 * setNode builds a root tree item, whose panel comes from createRootTreeItemPanel, and a new tree
 * panel, then selects the root so the right side gets filled. The root item is given a
 * TreeModelContext that forwards to this panel's own model context, except that added nodes and
 * navigation under the root node are handled inside the tree. On each selection change, the
 * previous details panel is stopped and disposed, the new one is placed on the right, and the
 * add-child menu is rebuilt from the node's UiSpec. treePanel and rootTreeItem stay null until
 * setNode runs, so the methods that use them need it called first.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.action.ActionAddChildNode;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.model.ModelInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * A <em>NodeDetailsPanel</em> that has a node tree panel at left.
 * 
 * @see NodeDetailsPanel
 */
public class TreeNodeDetailsPanel extends NodeDetailsPanel {
    
    /**
     * Placed at the top by the constructor, but setNode clears and refills it, so any buttons
     * added through getToolBar before a setNode call are lost.
     */
    private JToolBar toolBar = GuiBuilder.createToolBar();
    private JSplitPane splitPane;
    private JPanel rightPanel;
    private NodeTreeItem rootTreeItem;
    private MyNodeTreePanel treePanel;
    private TreeModelContext treeModelContext;
    
    /**
     * The panel now shown in rightPanel, or null when nothing is selected or the selected item has
     * no panel; it is stopped and disposed when the selection changes and in stopEdit.
     */
    private NodeDetailsPanel currentNodeDetailsPanel;

    /**
     * Kept across setNode calls; its popup menu and enabled state are reset on every selection
     * change.
     */
    private final JPopupButton popupButtonAddChildNode = GuiBuilder.createToolBarPopupButton(null, null, AppUiIcons.ADD);

    /**
     * Given to AddNodeChildrenHelper when building the popup menu, so each child spec's menu entry
     * becomes a MyActionAddChildNode that calls back into this panel.
     */
    private final AddNodeChildrenHelper.ActionFactory addNodeActionFactory = new AddNodeChildrenHelper.ActionFactory() {
        
        @Override
        public Action newAction(Spec childSpec) {
            return new MyActionAddChildNode(childSpec);
        }
    };
    
    
    private class MyActionAddChildNode extends ActionAddChildNode {

        public MyActionAddChildNode(Spec spec) {
            super(spec);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Uses the tree's selection at click time; because the menu is rebuilt on every
            // selection change, this is the node the menu was built for.
            TreeNodeDetailsPanel.this.addChildNode(getSpec());
        }
    }
    
    private class MyNodeTreePanel extends NodeTreePanel {
        
        public MyNodeTreePanel(NodeTreeItem rootItem) {
            super(rootItem);
        }

        @Override
        protected void selectedTreeItemWillChange() {
            // Runs before the selection moves, so pending edits in the outgoing panel are ended
            // before it is disposed.
            if (currentNodeDetailsPanel != null) {
                currentNodeDetailsPanel.stopEdit();
                currentNodeDetailsPanel.dispose();
            }
        }

        @Override
        protected void selectedTreeItemChanged() {
            // Cleared first so that an empty selection, or an item without a panel, leaves the
            // right side blank.
            rightPanel.removeAll();
            currentNodeDetailsPanel = null;
            if (treePanel.getSelectedTreeItem() != null) {
                currentNodeDetailsPanel = treePanel.getSelectedTreeItem().getPanel();
                if (currentNodeDetailsPanel != null) {
                    rightPanel.add(currentNodeDetailsPanel, BorderLayout.CENTER);
                    
                    // set enabled add/children button, according to spec of current node.
                    UiSpec uiSpec = UiSpecRegistry.get(currentNodeDetailsPanel.getNode().getSpec());
                    // Example: children visible and a menu with zero entries leaves the button
                    // disabled but holding the empty menu; children hidden disables it and drops
                    // the menu.
                    if (uiSpec.isChildrenVisible()) {
                        JPopupMenu popupMenuAddChildNode = AddNodeChildrenHelper.buildPopupMenuAddNode(currentNodeDetailsPanel.getNode(), addNodeActionFactory);
                        popupButtonAddChildNode.setPopupMenu(popupMenuAddChildNode);
                        if (popupMenuAddChildNode.getComponentCount() > 0) {
                            popupButtonAddChildNode.setEnabled(true);
                        } else {
                            popupButtonAddChildNode.setEnabled(false);
                        }
                    } else {
                        popupButtonAddChildNode.setEnabled(false);
                        popupButtonAddChildNode.setPopupMenu(null);
                    }
                }
            }
            // Needed after removing and adding components so Swing lays out and redraws the new
            // panel.
            rightPanel.validate();
            rightPanel.repaint();
        }

    }
    
    /**
     * The panel is made once, in the constructor, through createRootTreeItemPanel, so a subclass
     * override decides what the root shows and each getPanelForNode call returns that same
     * instance.
     */
    private class RootNodeTreeItem extends NodeTreeItem {
        private final NodeDetailsPanel panel;
        
        public RootNodeTreeItem(Node node, ModelContext modelContext) {
            setNode(node);
            setModelContext(modelContext);
            panel = createRootTreeItemPanel();
        }

        @Override
        public NodeDetailsPanel getPanelForNode() {
            return panel;
        }
    }
    
    /**
     * Reads the outer panel's model context on every call, so it follows a context set after
     * construction; only notifyNodeAdded and navigateTo add their own routing.
     */
    private class TreeModelContext implements ModelContext {

        @Override
        public ModelInfo getModelInfo() {
            return TreeNodeDetailsPanel.this.getModelContext().getModelInfo();
        }

        @Override
        public Model getModel() {
            return TreeNodeDetailsPanel.this.getModelContext().getModel();
        }

        @Override
        public boolean needsModelUpdate() {
            return TreeNodeDetailsPanel.this.getModelContext().needsModelUpdate();
        }

        @Override
        public EngineService getEngineService() {
            return TreeNodeDetailsPanel.this.getModelContext().getEngineService();
        }

        @Override
        public EnginePermissionsInfo getPermissionsInfo() {
            return TreeNodeDetailsPanel.this.getModelContext().getPermissionsInfo();
        }

        @Override
        public boolean isEmbeddedEngine() {
            return TreeNodeDetailsPanel.this.getModelContext().isEmbeddedEngine();
        }

        @Override
        public void notifyNodeAdded(Node addedNode) {
            // A node under this panel's root node is inserted into the tree here; any other node
            // is passed up to the outer context.
            if (NodeUtil.isDescendant(TreeNodeDetailsPanel.this.getNode(), addedNode)) {
                treePanel.nodeAdded(addedNode);
            } else {
                TreeNodeDetailsPanel.this.getModelContext().notifyNodeAdded(addedNode);
            }
        }

        @Override
        public void updateModel() throws AppException {
            TreeNodeDetailsPanel.this.getModelContext().updateModel();
        }

        @Override
        public void navigateTo(Node node) {
            // Same routing as notifyNodeAdded: nodes under the root are selected in the tree,
            // others are handed to the outer context.
            if (NodeUtil.isDescendant(TreeNodeDetailsPanel.this.getNode(), node)) {
                treePanel.selectNode(node);
            } else {
                TreeNodeDetailsPanel.this.getModelContext().navigateTo(node);
            }
        }

        @Override
        public NodeDetailsPanelManager getPanelManager() {
            return TreeNodeDetailsPanel.this.getModelContext().getPanelManager();
        }

        @Override
        public CacheProvider getCacheProvider() {
            return TreeNodeDetailsPanel.this.getModelContext().getCacheProvider();
        }

        @Override
        public void changeModelStorage() {
            TreeNodeDetailsPanel.this.getModelContext().changeModelStorage();
        }
    };
    
    /**
     * Creates a new panel.
     */
    public TreeNodeDetailsPanel() {
        // The tree is not yet present; it becomes the split pane's left component only in setNode.
        super(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        rightPanel = new JPanel(new BorderLayout());
        splitPane = GuiBuilder.createSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setRightComponent(rightPanel);
        add(splitPane, BorderLayout.CENTER);
        
        // Created once and reused by every root tree item that setNode builds.
        treeModelContext = new TreeModelContext();
    }
    
    protected NodeTreePanel getTreePanel() {
        return treePanel;
    }
    
    protected NodeTreeItem getRootTreeItem() {
        return rootTreeItem;
    }
    
    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Sets the node represented by this panel.
     * 
     * @param node the node
     */
    @Override
    public void setNode(Node node) {
        // Each call replaces the root item and tree panel with new ones bound to the shared
        // treeModelContext.
        rootTreeItem = new RootNodeTreeItem(node, treeModelContext);
        
        treePanel = new MyNodeTreePanel(rootTreeItem);
        
        toolBar.removeAll();
        toolBar.add(popupButtonAddChildNode);
        toolBar.addSeparator();
        // The move buttons come from the new tree panel's actions, which is why the toolbar is
        // rebuilt on each call.
        toolBar.add(GuiBuilder.createToolBarButton(treePanel.getAction(NodeTreePanel.ActionType.MOVE_ITEM_UP), true));
        toolBar.add(GuiBuilder.createToolBarButton(treePanel.getAction(NodeTreePanel.ActionType.MOVE_ITEM_DOWN), true));
        
        splitPane.setLeftComponent(treePanel);
        // Divider placed 250 pixels from the left edge.
        splitPane.setDividerLocation(250);
        
        rightPanel.removeAll();
        treePanel.selectNode(rootTreeItem.getNode()); // forces update of panel for current selected node
    }
    
    @Override
    public Node getNode() {
        // Throws NullPointerException before the first setNode, since rootTreeItem is null until
        // then.
        return rootTreeItem.getNode();
    }
    
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Passes propertyId through unchanged to the tree panel.
        treePanel.selectNode(childNode, propertyId);
    }
    
    @Override
    public void stopEdit() {
        // After the base stopEdit, also ends editing in the right-hand panel and disposes it.
        super.stopEdit();
        if (currentNodeDetailsPanel != null) {
            currentNodeDetailsPanel.stopEdit();
            currentNodeDetailsPanel.dispose();
        }
    }
    
    public void addChildToNodeTreeItem(TreeItem nodeTreeItem, Spec childSpec) {
        treePanel.addChildToNodeTreeItem(nodeTreeItem, childSpec);
    }
    
    public boolean isRootVisible() {
        return treePanel.isRootVisible();
    }

    public void setRootVisible(boolean rootVisible) {
        treePanel.setRootVisible(rootVisible);
    }
    
    /**
     * Subclasses override this method to provide panel to represent the root tree item.
     */
    protected NodeDetailsPanel createRootTreeItemPanel() {
        // Called from the RootNodeTreeItem constructor during setNode, before the new tree panel
        // is assigned, so overrides must not rely on treePanel.
        return new DefaultNodeDetailsPanel<>();
    }

    private void addChildNode(Spec childSpec) {
        // A null result means no child was added, so nothing is notified; otherwise
        // notifyNodeAdded and navigateTo go to this panel's own model context, not to
        // treeModelContext.
        Node childNode = AddNodeChildrenHelper.addChildNode(this, treePanel.getSelectedTreeItem().getNode(), childSpec);
        if (childNode != null) {
            getModelContext().notifyNodeAdded(childNode);
            getModelContext().navigateTo(childNode);
        }
    }
}
