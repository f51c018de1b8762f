/*
 * Edits a field creator step through a "Valor" tab that holds the step's value expression. When
 * the value panel creates a new expression, the callback stores it on the step. The default value
 * type follows the result field's type. Model context, prepare and dispose are each passed to the
 * value panel after the base class handles them.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.lang.DefaultValueType;
import com.jalvelio.platform.app.ui.edit.lang.ValueDetailsPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.lang.Value;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldCreator;

public class FieldCreatorDetailsPanel extends DefaultDataStepDetailsPanel<FieldCreator> {
    /**
     * Field initializers run before the constructor body. The callback calls getNode() only when a
     * value is created, so the node must be set by then but not before.
     */
    private ValueDetailsPanel valueDetailsPanel = new ValueDetailsPanel(new ValueDetailsPanel.Callback() {
        @Override
        public void onCreateValue(Value expression) {
            getNode().setValue(expression);
        }
    });

    public FieldCreatorDetailsPanel() {
        valueDetailsPanel.setDefaultValueType(new DefaultValueType() {
            @Override
            public FieldType getDefaultValueType() {
                // A result field typed UNDEFINED yields BIGINT; any other type is used as it is.
                if (getNode().getResultField().getFieldType() != FieldType.UNDEFINED) {
                    return getNode().getResultField().getFieldType();
                } else {
                    return FieldType.BIGINT;
                }
            }
        });

        addTab("Valor", valueDetailsPanel);
    }

    @Override
    public void setNode(FieldCreator node) {
        super.setNode(node);
        valueDetailsPanel.setNode(node.getValue());
    }

    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);
        valueDetailsPanel.setModelContext(modelContext);
    }

    @Override
    public void prepare() {
        super.prepare();
        valueDetailsPanel.prepare();
    }

    @Override
    public void dispose() {
        super.dispose();
        valueDetailsPanel.dispose();
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // The step itself with a property id goes to the base handling; anything else opens the
        // value tab and is forwarded with its property id.
        if (childNode.getId().equals(getNode().getId()) && propertyId != null) {
            super.selectChildNode(childNode, propertyId);
        } else {
            setSelectedTab(valueDetailsPanel);
            valueDetailsPanel.selectChildNode(childNode, propertyId);
        }
    }
}
