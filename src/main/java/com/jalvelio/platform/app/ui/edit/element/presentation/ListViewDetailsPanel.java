/*
 * Shows a list view's details with a "Campos" tab that manages its columns as references to entity
 * fields. The references panel adds, resolves and offers fields through a callback built anew on
 * each setNode. selectChildNode opens that tab for column nodes and passes everything else to the
 * base panel.
 */
package com.jalvelio.platform.app.ui.edit.element.presentation;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.presentation.ListView;
import com.jalvelio.platform.core.node.element.presentation.ListViewColumn;
import com.jalvelio.platform.util.ListMap;

/**
 * Painel de detalhes do elemento de visão em lista.
 */
public class ListViewDetailsPanel extends DefaultNodeDetailsPanel<ListView> {
    private NodeReferencesEditPanel columnsPanel;

    /**
     * Construtor.
     */
    public ListViewDetailsPanel() {
        columnsPanel = new NodeReferencesEditPanel();
        addTab("Campos", columnsPanel);
    }

    @Override
    public void setNode(ListView node) {
        super.setNode(node);
        // The callback translates between columns and fields: a picked field is wrapped in a new
        // column, and a column is unwrapped back to its field.
        NodeReferencesEditPanel.Callback callback = new NodeReferencesEditPanel.Callback() {
            @Override
            public Node newNodeReferenceInstance(Node node) {
                // Assumes the references panel only passes nodes taken from getPossibleNodes, so
                // the cast to ElementField holds.
                return new ListViewColumn((ElementField) node);
            }

            @Override
            public Node getNodeFromReference(Node nodeReference) {
                return ((ListViewColumn) nodeReference).getField();
            }

            @Override
            public ListMap<? extends Node> getPossibleNodes() {
                // The outer instance is named explicitly because the parameter called node shadows
                // it here. The candidates are read from whatever node the panel holds when the
                // call is made.
                return ListViewDetailsPanel.this.getNode().getPossibleColumnFields();
            }
        };
        // "Campo" is the label the references panel is given for each entry.
        columnsPanel.init(node, node.getColumns(), callback, "Campo");
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof ListViewColumn) {
            setSelectedTab(columnsPanel);
            columnsPanel.selectNodeReference((ListViewColumn) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }
}
