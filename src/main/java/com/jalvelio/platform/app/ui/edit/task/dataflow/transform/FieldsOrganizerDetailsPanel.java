/*
 * Details panel for a FieldsOrganizer that adds one tab, a FieldsOrganizerItemsPanel, showing the
 * step's fields with their rename and remove items. setNode and prepare pass the node to that
 * panel and refresh it. selectChildNode sends everything except property selections on the step
 * itself to that tab.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsOrganizer;

public class FieldsOrganizerDetailsPanel extends DefaultDataStepDetailsPanel<FieldsOrganizer> {

    private FieldsOrganizerItemsPanel itemsPanel;

    public FieldsOrganizerDetailsPanel() {
        itemsPanel = new FieldsOrganizerItemsPanel();

        addTab("Organização de Campos", itemsPanel);
   }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Only the step itself together with a property id goes to the base class. Any other node,
        // including the step without a property id, goes to the items panel, which clears its
        // selection unless the node is a FieldReference it lists.
        if (childNode.getId().equals(getNode().getId()) && propertyId != null) {
            super.selectChildNode(childNode, propertyId);
        } else {
            setSelectedTab(itemsPanel);
            itemsPanel.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void setNode(FieldsOrganizer node) {
        super.setNode(node);
        itemsPanel.setNode(node);
    }

    @Override
    public void prepare() {
        super.prepare();
        itemsPanel.refresh();
    }
}
