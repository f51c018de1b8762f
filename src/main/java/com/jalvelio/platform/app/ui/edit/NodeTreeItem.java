/*
 * Wraps a Node as an item in the editor's tree and exposes its children as child items only when
 * the node's UiSpec makes children visible. Child items are built fresh on each getChild call and
 * inherit the parent's ModelContext, so item identity is not kept. Lookups, moves and removals
 * therefore go back through the wrapped Node and its children list. Reordering and removal first
 * ask the children list whether the step is allowed, drag-and-drop moves go through ModelUtil, and
 * the details panel comes from the context's panel manager.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.InvalidChildException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.model.ModelUtil;

import javax.swing.Icon;

public class NodeTreeItem
    extends AbstractAppTreeItem
    implements AppTreeItem {

    private Node node;
    private UiSpec uiSpec;
    /**
     * Shared down the tree: each child copies its parent's context when it is created.
     */
    private ModelContext modelContext;
    private NodeDetailsPanel panel;

    /**
     * Leaves node, uiSpec and context unset, so setNode and setModelContext must be called before
     * the item is used or asked for children.
     */
    protected NodeTreeItem() {
        node = null;
        uiSpec = null;
    }

    public NodeTreeItem(final Node node, final NodeTreeItem parent) {
        super(parent);

        setNode(node);
        setModelContext(parent.getModelContext());
    }

    public void setNode(final Node node) {
        this.node = node;
        // Keeps uiSpec in step with the node's spec; assigning the node alone would keep the
        // visibility rules of the old spec.
        uiSpec = UiSpecRegistry.get(node.getSpec());
    }

    public ModelContext getModelContext() {
        return modelContext;
    }

    protected void setModelContext(final ModelContext modelContext) {
        this.modelContext = modelContext;
    }

    @Override
    public boolean isLeaf() {
        // With children hidden the item is a leaf even when the node has children.
        if (uiSpec.isChildrenVisible()) {
            return (getChildCount() == 0);
        } else {
            return true;
        }
    }

    @Override
    public int getChildCount() {
        if (uiSpec.isChildrenVisible()) {
            return node.getChildren().getCount();
        } else {
            return 0;
        }
    }

    @Override
    public NodeTreeItem getChild(int index) {
        if (uiSpec.isChildrenVisible()) {
            // A new wrapper is built on each call, so two calls for the same index return
            // different items.
            NodeTreeItem newChild = new NodeTreeItem(node.getChildren().get(index), this);
            return newChild;
        } else {
            return null;
        }
    }

    @Override
    public int getIndexOfChild(TreeItem child) {
        if (uiSpec.isChildrenVisible()) {
            // child must be a NodeTreeItem; its node is looked up in this node's children, and -1
            // is returned when children are hidden.
            return node.getChildren().indexOf(((NodeTreeItem) child).getNode());
        } else {
            return -1;
        }
    }

    public Node getNode() {
        return node;
    }

    @Override
    public String toString() {
        return node.getName();
    }

    public boolean isValid() {
        return node.isValid();
    }

    @Override
    public boolean canMoveChildDown(TreeItem child) {
        return node.getChildren().isMoveableDown(((NodeTreeItem) child).getNode());
    }

    @Override
    public boolean canMoveChildUp(TreeItem child) {
        return node.getChildren().isMoveableUp(((NodeTreeItem) child).getNode());
    }

    @Override
    public boolean canRemoveChild(TreeItem child) {
        return node.getChildren().isRemoveable(((NodeTreeItem) child).getNode());
    }

    @Override
    public Icon getIcon() {
        return node.getIcon(IconType.SMALL);
    }

    @Override
    public int moveChildDown(TreeItem child) {
        // Returns the node's new index, or -1 when the children list refuses the move.
        if (canMoveChildDown(child)) {
            return node.getChildren().moveDown(((NodeTreeItem) child).getNode());
        } else {
            return -1;
        }
    }

    @Override
    public int moveChildUp(TreeItem child) {
        if (canMoveChildUp(child)) {
            return node.getChildren().moveUp(((NodeTreeItem) child).getNode());
        } else {
            return -1;
        }
    }

    @Override
    public boolean removeChild(TreeItem child) {
        if (canRemoveChild(child)) {
            node.getChildren().remove(((NodeTreeItem) child).getNode());
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Appends a default instance of spec and returns its index. With children hidden the child is
     * still added, but -1 is returned because no visible row exists for it.
     */
    public int addChild(final Spec spec) throws InvalidChildException {
        Node child = NodeBuilder.createDefaultInstance(spec);
        node.getChildren().add(child);
        
        if (uiSpec.isChildrenVisible()) {
            return node.getChildren().indexOf(child);
        } else {
            return -1;
        }
    }
    
    
    @Override
    public boolean canReceiveAsChild(final TreeItem treeItem) {
        if (treeItem instanceof NodeTreeItem) {
            Node nodeToMove = ((NodeTreeItem) treeItem).getNode();
            return ModelUtil.canMoveNode(nodeToMove, node);
        } else {
            return false;
        }
    }

    @Override
    public boolean receiveAsChild(final TreeItem treeItem) {
        if (canReceiveAsChild(treeItem)) {
            NodeTreeItem nodeTreeItem = (NodeTreeItem) treeItem;
            Node nodeToMove = nodeTreeItem.getNode();
            // moveNode may return a different node object than the one dragged, so the dragged
            // item is rebound to it and given this item as parent. A null result means the move
            // failed and the item is left unchanged.
            Node movedNode = ModelUtil.moveNode(nodeToMove, node);

            if (movedNode != null) {
                nodeTreeItem.setNode(movedNode);
                treeItem.setParent(this);
                return true;
            } else {
                //Failed to move node
                return false;
            }
        } else {
            //Node cannot be moved
            return false;
        }
    }

    @Override
    public Exception getError() {
        // The error comes from the whole model, not from the node, and is reported only when this
        // node is invalid.
        if (!node.isValid()) {
            return modelContext.getModel().getError();
        } else {
            return null;
        }
    }

    protected NodeDetailsPanel getPanelForNode() {
        return modelContext.getPanelManager().getPanelForNode(node);
    }

    @Override
    public void preparePanelForDisplay() {
        // Kept in panel for getPanel. Context and node are set on the panel before prepare() is
        // called; a null from the panel manager leaves nothing to prepare.
        panel = getPanelForNode();

        if (panel != null) {
            panel.setModelContext(modelContext);
            panel.setNode(node);
            panel.prepare();
        }
    }

    @Override
    public NodeDetailsPanel<Node> getPanel() {
        return panel;
    }

    @Override
    public String getHelpID() {
        // A spec id of "table" gives the help id "node_table".
        return "node_" + node.getSpec().getId();
    }
}
