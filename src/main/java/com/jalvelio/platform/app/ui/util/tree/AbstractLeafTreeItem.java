/*
 * Base for tree items that can never hold children. Child lookups report an empty node and
 * `getChild` throws for any index. The move and remove calls answer -1 or false instead of the
 * exceptions the inherited versions throw.
 */
package com.jalvelio.platform.app.ui.util.tree;

public abstract class AbstractLeafTreeItem extends AbstractTreeItem implements TreeItem {

    public AbstractLeafTreeItem(TreeItem parent) {
        super(parent);
    }

    /**
     * Throws for every index, including 0, because a leaf has no children.
     */
    @Override
    public TreeItem getChild(int index) {
        throw new IndexOutOfBoundsException("Invalid index: " + index + " > 0");
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getIndexOfChild(TreeItem child) {
        return -1;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public int moveChildDown(TreeItem child) {
        return -1;
    }

    @Override
    public int moveChildUp(TreeItem child) {
        return -1;
    }

    @Override
    public boolean removeChild(TreeItem child) {
        return false;
    }
    
}
