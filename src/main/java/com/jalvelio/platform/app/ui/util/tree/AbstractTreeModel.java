/*
 * Base for Swing tree models that get their event firing from `TreeModelSupport`.
 */
package com.jalvelio.platform.app.ui.util.tree;

import javax.swing.tree.TreeModel;

public abstract class AbstractTreeModel extends TreeModelSupport implements TreeModel {
    
    public AbstractTreeModel() {
        super();
    }
    
}
