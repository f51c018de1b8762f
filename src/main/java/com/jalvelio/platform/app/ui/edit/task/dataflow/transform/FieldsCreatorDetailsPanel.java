/*
 * Details panel for a FieldsCreator that adds a tab editing its created-field child nodes through
 * a NodesEditPanel. setNode binds the node's list to the tab. selectChildNode sends CreatedField
 * nodes to the tab and other nodes to the base class. prepare refreshes that tab's table after the
 * base class runs.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.transform.CreatedField;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsCreator;

@Deprecated
public class FieldsCreatorDetailsPanel extends DefaultDataStepDetailsPanel<FieldsCreator> {

    private NodesEditPanel createdFieldsPanel;

    public FieldsCreatorDetailsPanel() {
        createdFieldsPanel = new NodesEditPanel();

        addTab("Campos a serem adicionados", createdFieldsPanel);
   }

    @Override
    public void setNode(FieldsCreator node) {
        super.setNode(node);
        // Binds the tab to the node's own list, using the registered CreatedField spec for new
        // entries.
        createdFieldsPanel.setup(node, SpecRegistry.get(CreatedField.class), node.getCreatedFields());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof CreatedField) {
            setSelectedTab(createdFieldsPanel);
            createdFieldsPanel.setSelectedNode((CreatedField) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        createdFieldsPanel.refreshTable();
    }

}
