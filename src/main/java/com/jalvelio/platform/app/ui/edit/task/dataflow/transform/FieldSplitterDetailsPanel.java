/*
 * Details panel for a FieldSplitter that adds a tab editing its split-field child nodes through a
 * NodesEditPanel. setNode binds the node's split-field list to that tab. selectChildNode sends
 * SplitField nodes there and any other node to the base class. prepare refreshes the tab's table
 * after the base preparation.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldSplitter;
import com.jalvelio.platform.core.node.task.dataflow.transform.SplitField;

public class FieldSplitterDetailsPanel extends DefaultDataStepDetailsPanel<FieldSplitter> {

    private NodesEditPanel splitFieldsPanel;

    public FieldSplitterDetailsPanel() {
        splitFieldsPanel = new NodesEditPanel();

        // The default name counts the split fields present when a new one is created: with two
        // present, the new one is named "Campo separado 3". Because getNode() is read lazily, this
        // works only after setNode, and a number can repeat after deletions.
        splitFieldsPanel.setupInitialPropertyValue("name", new NodesEditPanel.InitialPropertyValueCallback() {
            @Override
            public Object getInitialValue() {
                int fieldNumber = getNode().getSplitFields().size() + 1;
                return "Campo separado " + fieldNumber;
            }
        });

        addTab("Novos campos", splitFieldsPanel);
   }

    @Override
    public void setNode(FieldSplitter node) {
        super.setNode(node);
        splitFieldsPanel.setup(node, SpecRegistry.get(SplitField.class), node.getSplitFields());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof SplitField) {
            setSelectedTab(splitFieldsPanel);
            splitFieldsPanel.setSelectedNode((SplitField) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        splitFieldsPanel.refreshTable();
    }
}
