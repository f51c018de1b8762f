/*
 * Edits a ValueDynamicField by placing a ValueDetailsPanel in a "Valor" tab and forwarding the
 * node's value, the model context, prepare and dispose to it after the base panel has handled each
 * call. The nested panel writes back through a callback that stores a newly created Value on the
 * current node. It takes its default field type from that same node. Child selection goes to the
 * nested panel when the child is the field's value or lies beneath it.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.lang.DefaultValueType;
import com.jalvelio.platform.app.ui.edit.lang.ValueDetailsPanel;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.ValueDynamicField;
import com.jalvelio.platform.core.node.lang.Value;

public class ValueDynamicFieldDetailsPanel extends DefaultNodeDetailsPanel<ValueDynamicField> {
    
    private ValueDetailsPanel valueDetailsPanel;

    public ValueDynamicFieldDetailsPanel() {
        valueDetailsPanel = new ValueDetailsPanel(new ValueDetailsPanel.Callback() {
            public void onCreateValue(Value value) {
                getNode().setValue(value);
            }
        });
        valueDetailsPanel.setDefaultValueType(new DefaultValueType() {
            public FieldType getDefaultValueType() {
                // Falls back to BIGINT when no node has been set yet.
                if(getNode() != null) return getNode().getFieldType();
                return FieldType.BIGINT;
            }
        });
        
        addTab("Valor", valueDetailsPanel);
    }

    
    @Override
    public void setNode(ValueDynamicField node) {
        super.setNode(node);
        // Must follow super.setNode so that getNode() returns the node just stored and the nested
        // panel shows that node's value.
        valueDetailsPanel.setNode(getNode().getValue());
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
        // The value itself is matched by id and anything nested inside it by descent; the value
        // tab is selected first, then the nested panel picks the child.
        if (childNode.getId().equals(getNode().getValue().getId()) || NodeUtil.isDescendant(getNode().getValue(), childNode)) {
            super.setSelectedTab(valueDetailsPanel);
            valueDetailsPanel.selectChildNode(childNode, propertyId);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }
    
    
}
