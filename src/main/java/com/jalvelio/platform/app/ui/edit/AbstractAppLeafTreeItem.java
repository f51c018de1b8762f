/*
 * Base for leaf items of the application tree: each is built under an AppTreeItem parent and, by
 * default, reports no error.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.tree.AbstractLeafTreeItem;

public abstract class AbstractAppLeafTreeItem extends AbstractLeafTreeItem implements AppTreeItem {

    public AbstractAppLeafTreeItem(AppTreeItem parent) {
        super(parent);
    }

    @Override
    public Exception getError() {
        return null;
    }
}
