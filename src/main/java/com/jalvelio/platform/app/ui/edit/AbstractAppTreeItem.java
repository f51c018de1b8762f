/*
 * Base for application tree items that can have children; a subclass picks an AppTreeItem parent,
 * a plain TreeItem parent or the top-level constructor, and reports no error unless it overrides
 * getError.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.tree.AbstractTreeItem;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;

public abstract class AbstractAppTreeItem extends AbstractTreeItem implements AppTreeItem {

    public AbstractAppTreeItem(AppTreeItem parent) {
        super(parent);
    }

    public AbstractAppTreeItem(TreeItem parent) {
        super(parent);
    }

    /**
     * Top level item constructor
     */
    public AbstractAppTreeItem() {
        super();
    }


    @Override
    public Exception getError() {
        return null;
    }
}
