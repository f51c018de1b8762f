/*
 * Edits an element join step through a tab of ElementJoinField references, each one wrapping an
 * ElementField of the step's element. A callback tells the generic reference panel how to wrap a
 * field, how to unwrap a reference and which fields are candidates.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.transform.ElementJoin;
import com.jalvelio.platform.core.node.task.dataflow.transform.ElementJoinField;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

public class ElementJoinDetailsPanel extends DefaultDataStepDetailsPanel<ElementJoin> {
    private NodeReferencesEditPanel elementJoinFieldsEditPanel = new NodeReferencesEditPanel();

    public ElementJoinDetailsPanel() {
        addTab("Campos disponibilizados na combinação", elementJoinFieldsEditPanel);
    }

    @Override
    public void setNode(ElementJoin node) {
        super.setNode(node);

        // A new callback is built on every setNode. getPossibleNodes reads getNode() when it is
        // called, so the candidates follow whatever element the step holds at that moment.
        NodeReferencesEditPanel.Callback callback = new NodeReferencesEditPanel.Callback() {
            @Override
            public Node newNodeReferenceInstance(Node node) {
                // The cast expects only element fields to be passed, which are the entries
                // getPossibleNodes offers.
                return new ElementJoinField((ElementField) node);
            }

            @Override
            public Node getNodeFromReference(Node ref) {
                return ((ElementJoinField) ref).getElementField();
            }

            @Override
            public ListMap<? extends Node> getPossibleNodes() {
                Element element = getNode().getElement();
                if (element != null) {
                    return element.getFields();
                } else {
                    // With no element set, the empty map offers no candidates.
                    return ListMaps.emptyListMap();
                }
            }
        };

        // "Campo" is the label the reference panel is given for its entries.
        elementJoinFieldsEditPanel.init(node, node.getElementJoinFields(), callback, "Campo");
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // ElementJoinField nodes open the fields tab; all others go to the base handling.
        if (childNode instanceof ElementJoinField) {
            setSelectedTab(elementJoinFieldsEditPanel);
            elementJoinFieldsEditPanel.selectNodeReference((ElementJoinField) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }
}
