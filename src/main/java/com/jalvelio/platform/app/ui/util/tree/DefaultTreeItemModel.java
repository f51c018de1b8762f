/*
 * Adapts a `TreeItem` hierarchy to Swing's `TreeModel`. Every query casts the node to `TreeItem`
 * and delegates to it, so all nodes passed in must be tree items. The notify methods are called by
 * the code that changes items: they build `TreeModelEvent`s from the items' cached tree paths and
 * child indices and hand them to the inherited fire methods. Insert and move notices read the
 * current children, so they are called after the change is made; remove notices take the old
 * indices from the caller.
 */
package com.jalvelio.platform.app.ui.util.tree;

import java.io.Serializable;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DefaultTreeItemModel extends AbstractTreeModel implements TreeModel, Serializable {
    
    private TreeItem rootTreeItem;
    
    public DefaultTreeItemModel(TreeItem rootTreeItem) {
        this.rootTreeItem = rootTreeItem;
    }

    @Override
    public Object getRoot() {
        return rootTreeItem;
    }
    
    @Override
    public Object getChild(Object parent, int index) {
        TreeItem treeItem = (TreeItem)parent;
        return treeItem.getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        TreeItem treeItem = (TreeItem)parent;
        return treeItem.getChildCount();
    }

    @Override
    public boolean isLeaf(Object aNode) {
        TreeItem treeItem = (TreeItem)aNode;
        return treeItem.isLeaf();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {}

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        TreeItem parentItem = (TreeItem)parent;
        return parentItem.getIndexOfChild((TreeItem)child);
    }
    
    public void treeItemChanged(TreeItem treeItem) {
        treeItemsChanged(new TreeItem[]{ treeItem });
    }
    
    /**
     * Items from index 1 on are checked against the first item's parent, because one event can
     * describe children of only one parent.
     */
    public void treeItemsChanged(TreeItem[] treeItems) {
        if(treeItems == null || treeItems.length == 0) {
            throw new IllegalArgumentException("At least one tree item must be informed.");
        }
        TreeItem parentTreeItem = treeItems[0].getParent();
        for(int i = 1;i < treeItems.length;i++) {
            if(treeItems[i] == null) {
                throw new IllegalArgumentException("A treeItem cannot be null.");
            }
            if(!treeItems[i].getParent().equals(parentTreeItem)) {
                throw new IllegalArgumentException("All treeItems must have the same parent.");
            }
        }
        // Indices are read from the parent, so siblings at positions 0 and 2 give indices [0, 2]
        // under the parent's path. With no parent the item is the root, and the event carries the
        // root's path with null indices and children.
        if(parentTreeItem != null) {
            int[] indices = new int[treeItems.length];
            for(int i = 0;i < treeItems.length;i++) {
                indices[i] = parentTreeItem.getIndexOfChild(treeItems[i]);
            }
            fireTreeItemsChanged(new TreeModelEvent(this, parentTreeItem.getTreePath(), indices, treeItems));
        } else {
            fireTreeItemsChanged(new TreeModelEvent(this, treeItems[0].getTreePath(), null, null));
        }
    }
    
    public void treeItemStructureChanged(TreeItem treeItem) {
        if(treeItem == null) {
            throw new IllegalArgumentException("treeItem cannot be null.");
        }
        // The event's source is the changed item itself rather than this model.
        fireTreeStructureChanged(new TreeModelEvent(treeItem, treeItem.getTreePath()));
    }
    
    public void treePathStructureChanged(TreePath treePath) {
        if(treePath == null) {
            throw new IllegalArgumentException("treePath cannot be null.");
        }
        fireTreeStructureChanged(new TreeModelEvent(treePath.getLastPathComponent(), treePath));
    }
    
    public void treeItemRemoved(TreeItem parent, int removedIndex, TreeItem removedChild) {
        treeItemsRemoved(parent, new int[]{ removedIndex }, new TreeItem[]{ removedChild });
    }
    
    /**
     * The caller must pass the old indices and children, since the removed items can no longer be
     * looked up in the parent.
     */
    public void treeItemsRemoved(TreeItem parent, int[] removedIndices, TreeItem[] removedChilds) {
        if(parent == null) {
            throw new IllegalArgumentException("The parent tree item cannot be null.");
        }
        fireTreeItemsRemoved(new TreeModelEvent(this, parent.getTreePath(), removedIndices, removedChilds));
    }
    
    public void treeItemInserted(TreeItem parent, int insertedIndex) {
        treeItemsInserted(parent, new int[]{ insertedIndex });
    }

    public void treeItemsInserted(TreeItem parent, int[] insertedIndices) {
        if(parent == null) {
            throw new IllegalArgumentException("The parent tree item cannot be null.");
        }
        // The new children are read back at the given indices, so this must run after the
        // insertion and every index must be valid in the parent.
        Object[] items = new Object[insertedIndices.length];
        for(int i = 0;i < insertedIndices.length;i++) {
            items[i] = parent.getChild(insertedIndices[i]);
        }
        fireTreeItemsInserted(new TreeModelEvent(this, parent.getTreePath(), insertedIndices, items));
    }
    
    public void treeItemMovedUp(TreeItem treeItem) {
        // Rather than computing the swapped indices, the whole parent subtree is reported as
        // changed; the item must have a parent.
        fireTreeStructureChanged(new TreeModelEvent(this, treeItem.getParent().getTreePath()));
    }
    
    public void treeItemMovedDown(TreeItem treeItem) {
        fireTreeStructureChanged(new TreeModelEvent(this, treeItem.getParent().getTreePath()));
    }
    
    /**
     * Call after the move: the removal uses the old parent and index given here, and the new index
     * is read from the item's current parent.
     */
    public void treeItemMoved(TreeItem treeItem, TreeItem oldParent, int oldIndex) {
        treeItemRemoved(oldParent, oldIndex, treeItem);
        int index = treeItem.getParent().getIndexOfChild(treeItem);
        treeItemInserted(treeItem.getParent(), index);
    }

}
