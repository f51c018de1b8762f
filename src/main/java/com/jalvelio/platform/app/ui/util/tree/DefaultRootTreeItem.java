/*
 * Root tree item that always reports itself as a non-leaf, so the tree shows it as expandable even
 * with no children.
 */
package com.jalvelio.platform.app.ui.util.tree;

import javax.swing.Icon;

public class DefaultRootTreeItem<T extends TreeItem, V> extends DefaultTreeItem<T, V> {

    public DefaultRootTreeItem(V value) {
        super(null);
    }
    
    public DefaultRootTreeItem(V value, Icon icon) {
        super(value, icon);
    }
    
    public DefaultRootTreeItem() {
        super();
    }

    @Override
    public boolean isLeaf() {
        return false;
    }
    
}
