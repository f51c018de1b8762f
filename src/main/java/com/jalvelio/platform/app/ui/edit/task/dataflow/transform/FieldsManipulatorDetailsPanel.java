/*
 * Details panel for a FieldsManipulator with two tabs: one chooses and configures the function,
 * and one picks the input fields the function is applied to. The callback links the references tab
 * to the node. It wraps each picked Field in a FieldReference, unwraps references back to fields,
 * and offers as candidates only those fields whose type the function accepts. setNode rebinds both
 * tabs to the node. selectChildNode decides which tab receives a selection request.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.lang.Input;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsManipulator;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

public class FieldsManipulatorDetailsPanel extends DefaultDataStepDetailsPanel<FieldsManipulator> {

    private FieldManipulatorFunctionEditPanel functionEditPanel;

    private NodeReferencesEditPanel fieldsToManipulatePanel;

    /**
     * Created once in the constructor and handed to the references panel on every setNode call.
     * Its methods read getNode() each time, so they always use the current node.
     */
    private NodeReferencesEditPanel.Callback callback;

    public FieldsManipulatorDetailsPanel() {
        functionEditPanel = new FieldManipulatorFunctionEditPanel();

        addTab("Função", functionEditPanel);

        fieldsToManipulatePanel = new NodeReferencesEditPanel();

        addTab("Campos a serem Manipulados", fieldsToManipulatePanel);

        callback = new NodeReferencesEditPanel.Callback() {
            @Override
            public Node newNodeReferenceInstance(Node node) {
                return new FieldReference((Field) node);
            }

            @Override
            public Node getNodeFromReference(Node nodeReference) {
                return ((FieldReference) nodeReference).getField();
            }

            @Override
            public ListMap<? extends Node> getPossibleNodes() {
                // There are no candidates until a function is chosen and the step has an input
                // step; only the fields of the first input step are considered.
                if (getNode().getFunction() == null || getNode().getInputSteps().isEmpty()) {
                    return ListMaps.emptyListMap();
                } else {
                    ListMap<Field> possibleFields = new ArrayListMap<Field>();
                    for (Field field : getNode().getInputSteps().getFirst().getFields()) {
                        // Only the function's first input decides eligibility. For example, if
                        // that input accepts only text types, numeric fields of the input step are
                        // not offered.
                        if (getNode().getFunction().getInputs().get(0).getValidTypes().contains(field.getFieldType())) {
                            possibleFields.add(field);
                        }
                    }
                    return possibleFields;
                }
            }
        };
    }

    @Override
    public void setNode(FieldsManipulator node) {
        super.setNode(node);
        // The function tab is bound before the references tab, so the function shown matches the
        // one getPossibleNodes reads.
        functionEditPanel.setFieldManipulator(node);
        fieldsToManipulatePanel.init(node, node.getFieldsToManipulate(), callback, "Campo");
    }

    @Override
public void selectChildNode(Node childNode, String propertyId) {
        if (childNode.getId().equals(getNode().getId()) && propertyId != null) {
            super.selectChildNode(childNode, propertyId);
        } else if (childNode instanceof FieldReference) {
            setSelectedTab(fieldsToManipulatePanel);
            fieldsToManipulatePanel.selectNodeReference(childNode);
        } else if (getNode().getFunction() != null && childNode.getId().equals(getNode().getFunction().getId())) {
            setSelectedTab(functionEditPanel);
            functionEditPanel.setSelectedProperty(propertyId);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

}
