/*
 * Details panel for a FieldsInverter that adds a tab editing the node's FieldPair children through
 * a NodesEditPanel. setNode binds the node's pair list to the tab. selectChildNode routes
 * FieldPair nodes to that tab and others to the base class. prepare refreshes the pair table after
 * the base preparation.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsInverter;

public class FieldsInverterDetailsPanel extends DefaultDataStepDetailsPanel<FieldsInverter> {

    private NodesEditPanel fieldPairsPanel;

    public FieldsInverterDetailsPanel() {
        fieldPairsPanel = new NodesEditPanel();

        addTab("Campos a serem invertidos", fieldPairsPanel);
   }

    @Override
    public void setNode(FieldsInverter node) {
        super.setNode(node);
        // Bound to the node's own list, with new entries built from the registered FieldPair spec.
        fieldPairsPanel.setup(node, SpecRegistry.get(FieldPair.class), node.getFieldPairs());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof FieldPair) {
            setSelectedTab(fieldPairsPanel);
            fieldPairsPanel.setSelectedNode((FieldPair) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        fieldPairsPanel.refreshTable();
    }

}
