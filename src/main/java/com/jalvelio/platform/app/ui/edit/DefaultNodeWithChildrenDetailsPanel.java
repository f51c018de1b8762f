/*
 * Extends the default details panel with a toolbar button whose popup menu adds children to the
 * node on display. setNode rebuilds that menu from the node's spec each time. Choosing an entry
 * creates the child through AddNodeChildrenHelper, then notifies the model context of the new node
 * and navigates to it.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.action.ActionAddChildNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.Spec;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class DefaultNodeWithChildrenDetailsPanel extends DefaultNodeDetailsPanel {

    private final JPopupButton popupButtonAddChildNode;
    private final AddNodeChildrenHelper.ActionFactory addNodeActionFactory;


    /**
     * Sends the menu action back to this panel, so the child is added under whatever node the
     * panel shows when the action fires.
     */
    private class MyActionAddChildNode extends ActionAddChildNode {
        public MyActionAddChildNode(Spec spec) {
            super(spec);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addChildNode(getSpec());
        }
    }

    public DefaultNodeWithChildrenDetailsPanel() {
        this(true);
    }

    public DefaultNodeWithChildrenDetailsPanel(boolean showPropertiesPanel ) {
        super(showPropertiesPanel);

        this.popupButtonAddChildNode = GuiBuilder.createToolBarPopupButton(null, null, AppUiIcons.ADD);
        getToolBar().add(this.popupButtonAddChildNode);

        addNodeActionFactory = new AddNodeChildrenHelper.ActionFactory() {
            @Override
            public Action newAction(Spec childSpec) {
                return new MyActionAddChildNode(childSpec);
            }
        };
    }

    @Override
    public void setNode(Node node) {
        super.setNode(node);

        JPopupMenu popupMenuAddChildNode = AddNodeChildrenHelper.buildPopupMenuAddNode(
                node, addNodeActionFactory );
        popupButtonAddChildNode.setPopupMenu(popupMenuAddChildNode);
        // The add button is hidden when the rebuilt menu has no components at all.
        if (popupMenuAddChildNode.getComponentCount() > 0) {
            popupButtonAddChildNode.setVisible(true);
        } else {
            popupButtonAddChildNode.setVisible(false);
        }
    }

    private void addChildNode(Spec childSpec) {
        Node childNode = AddNodeChildrenHelper.addChildNode(this, getNode(), childSpec);
        // Null means the name dialog was cancelled or left empty, or the addition failed; in any
        // of these cases the context is neither notified nor moved.
        if (childNode != null) {
            getModelContext().notifyNodeAdded(childNode);
            getModelContext().navigateTo(childNode);
        }
    }
}
