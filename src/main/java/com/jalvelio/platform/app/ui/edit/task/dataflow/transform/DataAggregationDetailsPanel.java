/*
 * Edits a data aggregation step through a "Definição" tab that holds a group transformation
 * editor; every setNode hands the editor the node's group transformation.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.app.ui.edit.transformation.GroupTransformationPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataAggregation;

public class DataAggregationDetailsPanel extends DefaultDataStepDetailsPanel<DataAggregation> {
    private GroupTransformationPanel groupTransformationPanel = new GroupTransformationPanel();

    public DataAggregationDetailsPanel() {
        addTab("Definição", groupTransformationPanel);
    }

    @Override
    public void setNode(DataAggregation node) {
        super.setNode(node);

        groupTransformationPanel.setGroupTransformation(node.getGroupTransformation());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // The step itself with a property id goes to the base handling. Any other node, including
        // the step with a null property id, switches to the definition tab and is forwarded to the
        // group editor.
        if (childNode.getId().equals(getNode().getId()) && propertyId != null) {
            super.selectChildNode(childNode, propertyId);
        } else {
            setSelectedTab(groupTransformationPanel);
            groupTransformationPanel.selectChildNode(childNode);
        }
    }
}
