/*
 * Children panel whose toolbar gains a separator and a button for extracting a subentity. Pressing
 * the button passes the node's parent Entity, the model context and the enclosing window to
 * EntityUiHelper.extractSubentity.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.edit.element.EntityUiHelper;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.element.Entity;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class EntityFieldGroupDetailsPanel extends NodeChildrenPanel {


    private class ActionExtractSubentity extends AbstractAction {

        public ActionExtractSubentity() {
            super("Extrair subentidade...");
            putValue(Action.SHORT_DESCRIPTION, "Extrair subentidade...");
            Icon icon = AppUiIcons.EXTRACT_SUBENTITY;
            putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            extractSubentity();
        }
    }

    @Override
    public void configureToolbar() {
        // The new button is appended after the inherited toolbar setup. The toolbar is then
        // configured again, once the button is in place.
        super.configureToolbar();


        // Action Extract Subentity
        getToolBar().addSeparator();
        ActionExtractSubentity extractSubentityAction = new ActionExtractSubentity();
        getToolBar().add(GuiBuilder.createToolBarButton( extractSubentityAction, false ));

        GuiBuilder.configureToolBar(getToolBar());
    }

    private void extractSubentity() {
        // Does nothing when the node's parent is not an Entity.
        if (getNode().getParent() instanceof Entity) {
            Entity referenceEntity = (Entity)getNode().getParent();
            EntityUiHelper.extractSubentity(referenceEntity, getModelContext(), SwingUtilities.getWindowAncestor(this));
        }
    }
}
