/*
 * Base tree item that keeps its parent and a cached `TreePath` built from the parent's path. It
 * supplies a folder or file icon based on `isLeaf`. By default it refuses every child edit: the
 * `can*` checks return false and the matching actions throw, so subclasses that allow edits must
 * override both of each pair.
 */
package com.jalvelio.platform.app.ui.util.tree;

import com.jalvelio.platform.core.resource.CoreIcons;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeItem implements TreeItem {
    
    private TreeItem parent;
    
    private TreePath treePath;
    
    public AbstractTreeItem() {
        this(null);
    }

    /**
     * The parent's path must already be set, so a parent is built before its children; for
     * example, root R gets path [R] and its child C gets [R, C].
     */
    public AbstractTreeItem(TreeItem parent) {
        this.parent = parent;
        if(this.parent == null) {
            treePath = new TreePath(this);
        } else {
            treePath = parent.getTreePath().pathByAddingChild(this);
        }
    }
    
    @Override
    public TreeItem getParent() {
        return parent;
    }
    
    @Override
    public TreePath getTreePath() {
        return treePath;
    }
    
    /**
     * Only this item's cached path is rebuilt here; children keep the paths they computed from the
     * old one.
     */
    @Override
    public void setParent(TreeItem parent) {
        this.parent = parent;
        if(parent != null) {
            treePath = parent.getTreePath().pathByAddingChild(this);
        } else {
            treePath = new TreePath(this);
        }
    }
    
    @Override
    public Icon getIcon() {
        // Chosen on each call, so an item whose `isLeaf` answer changes also changes its icon.
        if(isLeaf()) {
            return CoreIcons.FILE;
        } else {
            return CoreIcons.FOLDER;
        }
    }

    @Override
    public boolean canMoveChildDown(TreeItem child) {
        return false;
    }

    @Override
    public boolean canMoveChildUp(TreeItem child) {
        return false;
    }

    @Override
    public boolean canRemoveChild(TreeItem child) {
        return false;
    }

    /**
     * Callers are expected to check `canMoveChildDown` first, since it returns false here and this
     * call throws.
     */
    @Override
    public int moveChildDown(TreeItem child) {
        throw new UnsupportedOperationException("Cannot move child down.");
    }

    @Override
    public int moveChildUp(TreeItem child) {
        throw new UnsupportedOperationException("Cannot move child up.");
    }

    @Override
    public boolean removeChild(TreeItem child) {
        throw new UnsupportedOperationException("Cannot remove child.");
    }

    @Override
    public boolean canReceiveAsChild(TreeItem treeItem) {
        return false;
    }

    @Override
    public boolean receiveAsChild(TreeItem treeItem) {
        throw new UnsupportedOperationException("Cannot receive treeItem as child.");
    }

    /**
     * A null result means no error to report.
     */
    @Override
    public Exception getError() {
        return null;
    }

}
