/*
 * Edits a join step through a tab listing its field pairs. A generic node edit panel is set up
 * with the FieldPair spec and the node's pair list. FieldPair selections open that tab, and
 * prepare refreshes its table after the base preparation.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataJoin;

public class DataJoinDetailsPanel extends DefaultDataStepDetailsPanel<DataJoin> {
    private NodesEditPanel fieldPairsPanel = new NodesEditPanel();

    public DataJoinDetailsPanel() {
        addTab("Campos a serem combinados", fieldPairsPanel);
    }

    @Override
    public void setNode(DataJoin node) {
        super.setNode(node);
        fieldPairsPanel.setup(node, SpecRegistry.get(FieldPair.class), node.getFieldPairs());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Only FieldPair nodes are handled here; every other node, including the step itself, goes
        // to the base handling.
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
