package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.node.Node;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Represents a {@link TreeModel model} capable of holding nodes.
 */
public class NodeEditTreeModel extends DefaultTreeItemModel implements TreeModel, Serializable {

    /**
     * Creates a new instance of this model with the given root item.
     *
     * @param root the tree item at the root of this model.
     */
    public NodeEditTreeModel(NodeTreeItem root) {
        super(root);
    }

    /**
     * Returns the root item of the model.
     *
     * @return the root item of the model.
     */
    @Override
    public NodeTreeItem getRoot() {
        return (NodeTreeItem) super.getRoot();
    }

    /**
     * Returns the path of the item for the node, or, when that item is not in the tree, the
     * deepest path down to its closest ancestor that is. The node is expected to lie below the
     * root.
     */
    public TreePath getClosestPathForNode(Node node) {
        if (!node.equals(getRoot().getNode())) {
            // build the list of nodes from the root down to the given node
            ArrayList<Node> nodeList = new ArrayList<>();
            Node parentNode;
            nodeList.add(node);
            parentNode = node;
            // Walks up the parents, prepending each one; for R > A > B with node B the list
            // becomes [R, A, B].
            do {
                parentNode = parentNode.getParent();
                nodeList.add(0, parentNode);
            } while (!getRoot().getNode().equals(parentNode));
            return findClosestPathForNode(getRoot().getTreePath(), nodeList, 0);
        } else {
            return getRoot().getTreePath();
        }
    }

    /**
     * Returns null when this item's node is not nodeList[nodeIndex]. Otherwise it returns the
     * deepest matching path, or parentPath when no child matches the next node. For example, if
     * B's item is missing under A, the result is the path R > A.
     */
    private TreePath findClosestPathForNode(TreePath parentPath, ArrayList<Node> nodeList, int nodeIndex) {
        TreeItem treeItem = (TreeItem) parentPath.getLastPathComponent();
        Node node = ((NodeTreeItem) treeItem).getNode();
        if (node.equals(nodeList.get(nodeIndex))) {
            int newItemIndex = nodeIndex + 1;
            if (newItemIndex >= nodeList.size()) {
                return parentPath;
            } else {
                if (!treeItem.isLeaf()) {
                    for (int i = 0; i < treeItem.getChildCount(); i++) {
                        TreeItem childItem = treeItem.getChild(i);
                        TreePath childPath = parentPath.pathByAddingChild(childItem);
                        TreePath foundedPath = findClosestPathForNode(childPath, nodeList, newItemIndex);
                        if (foundedPath != null) {
                            return foundedPath;
                        }
                    }
                }
                return parentPath;
            }
        } else {
            return null;
        }
    }

}
