package com.jalvelio.platform.app.ui.edit.storage;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.storage.Storage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * GUI panel represents Storage source Node,
 * Collects the information about storage (source data).
 *
 * @see DefaultNodeDetailsPanel
 */
public class StorageDetailsPanel extends DefaultNodeDetailsPanel<Storage> {

    /**
     * Creates a new Storage panel
     */
    public StorageDetailsPanel() {
        super(true);
        getToolBar().add(GuiBuilder.createToolBarButton(new ChangeStorageAction(), false));
        // Keeps the name property out of the generic properties panel.
        getNodePropertiesPanel().getIgnoredPropertyIds().add("name");
    }

    /**
     * This method changes the model storage (source data)
     */
    private void updateModelStorage() {
        // Delegates to the model context, which must be set before the toolbar action is used.
        getModelContext().changeModelStorage();
    }

    /**
     * Toolbar action that lets the user redefine the model's storage.
     */
    private class ChangeStorageAction extends AbstractAction {
        public ChangeStorageAction() {
            putValue(Action.NAME, "Redefinir armazenamento");
            putValue(Action.SMALL_ICON, AppUiIcons.TOOL);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            updateModelStorage();
        }
    }
}
