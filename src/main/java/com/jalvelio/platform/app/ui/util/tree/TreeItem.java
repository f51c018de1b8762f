package com.jalvelio.platform.app.ui.util.tree;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * Contract for a node of the UI trees, covering child navigation, the parent and its cached path,
 * an icon, and paired check and action calls for moving, removing and receiving children.
 */
public interface TreeItem {
    
    boolean isLeaf();
    
    int getChildCount();
    
    TreeItem getChild(int index);
    
    int getIndexOfChild(TreeItem child);
    
    TreeItem getParent();
    
    TreePath getTreePath();
    
    void setParent(TreeItem parent);
    
    /**
     * Each `can*` check pairs with the action below it, and the shown base class throws on actions
     * its checks refuse.
     */
    boolean canMoveChildUp(TreeItem child);
    
    boolean canMoveChildDown(TreeItem child);
    
    int moveChildUp(TreeItem child);
    
    int moveChildDown(TreeItem child);
    
    boolean canRemoveChild(TreeItem child);
    
    boolean removeChild(TreeItem child);
    
    Icon getIcon();
    
    boolean canReceiveAsChild(TreeItem treeItem);
    
    boolean receiveAsChild(TreeItem treeItem);
    
    Exception getError();
    
}
