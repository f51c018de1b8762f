/*
 * Edits a filter step through a "Filtro" tab that shows the step's filter as a multipart
 * expression of condition parts. A selection inside the filter is mapped to the condition part
 * that holds it.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.lang.MultipartExpressionPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataFilter;

public class DataFilterDetailsPanel extends DefaultDataStepDetailsPanel<DataFilter> {
    private MultipartExpressionPanel filterConditionsPanel = new MultipartExpressionPanel(ConditionPart.class);

    public DataFilterDetailsPanel() {
        addTab("Filtro", filterConditionsPanel);
    }

    @Override
    public void setNode(DataFilter node) {
        super.setNode(node);
        filterConditionsPanel.setExpression(node.getFilter());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // The step itself with a property id goes to the base handling; anything else selects
        // within the filter tab.
        if (childNode.getId().equals(getNode().getId()) && propertyId != null) {
            super.selectChildNode(childNode, propertyId);
        } else {
            setSelectedTab(filterConditionsPanel);

            // The first part that either is the child, compared by id, or contains it as a
            // descendant is selected, and the method stops there. If no part matches, the null
            // below clears the selection.
            for (ConditionPart conditionPart : getNode().getFilter().getParts()) {
                if (conditionPart.getId().equals(childNode.getId()) || NodeUtil.isDescendant(conditionPart, childNode)) {
                    filterConditionsPanel.setSelectedPart(conditionPart);
                    return;
                }
            }

            filterConditionsPanel.setSelectedPart(null);
        }
    }
}
