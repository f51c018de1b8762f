/*
 * Adds a tab to a data step details panel where the user edits which fields a variable text file
 * output writes. Each chosen field is stored as a FieldReference that wraps a Field. setNode gives
 * the shared edit panel the node's reference list, plus a callback that wraps and unwraps fields
 * and supplies the candidate fields. selectChildNode sends a selected FieldReference to that tab
 * and leaves every other child to the parent panel.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.file;

import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.output.VariableTextFileDataOutput;
import com.jalvelio.platform.util.ListMap;

public class VariableTextFileDataOutputDetailsPanel extends DefaultDataStepDetailsPanel<VariableTextFileDataOutput> {

    private NodeReferencesEditPanel outputFieldRefsEditPanel = new NodeReferencesEditPanel();

    public VariableTextFileDataOutputDetailsPanel() {
        addTab("Campos a serem gravados", outputFieldRefsEditPanel);
    }

    @Override
    public void setNode(VariableTextFileDataOutput node) {
        super.setNode(node);
        // The callback is rebuilt on every setNode call. getPossibleNodes calls the outer panel's
        // getNode() each time it runs, not the node passed in here.
        NodeReferencesEditPanel.Callback callback = new NodeReferencesEditPanel.Callback() {
            @Override
            public Node newNodeReferenceInstance(Node node) {
                // The edit panel only offers nodes from getPossibleNodes, so the cast to Field
                // assumes that list holds Field instances.
                return new FieldReference<Field>((Field) node);
            }
            @Override
            public Node getNodeFromReference(Node nodeReference) {
                return ((FieldReference<Field>) nodeReference).getField();
            }
            @Override
            public ListMap<? extends Node> getPossibleNodes() {
                return getNode().getPossibleOutputFields();
            }
        };
        VariableTextFileDataOutput dataOutput = node;
        // The node is both the owner and the source of the reference list. The edit panel works
        // directly on getOutputFieldRefs().
        outputFieldRefsEditPanel.init(dataOutput, dataOutput.getOutputFieldRefs(), callback, "Campo");
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Only FieldReference children are handled here: the tab is switched first so the selected
        // reference is visible. Any other child falls through to the parent's handling.
        if (childNode instanceof FieldReference) {
            setSelectedTab(outputFieldRefsEditPanel);
            outputFieldRefsEditPanel.selectNodeReference((FieldReference) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

}
