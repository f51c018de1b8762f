/*
 * Detail panel for a KeyDataReduction step that adds two tabs, one for the key field references
 * and one for the sort items. The key-field tab works through a callback that wraps a chosen Field
 * in a FieldReference, unwraps it again, and offers the fields of the first input step as choices.
 * setNode binds both tabs to the node's own lists, so it must run before selection or prepare.
 * selectChildNode brings forward the tab that owns a given child.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.transform.KeyDataReduction;
import com.jalvelio.platform.core.node.task.dataflow.transform.SortItem;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

public class KeyDataReductionDetailsPanel extends DefaultDataStepDetailsPanel<KeyDataReduction>
{
    private NodeReferencesEditPanel keyFieldRefsPanel;
    private NodesEditPanel sortItemsPanel;

    private NodeReferencesEditPanel.Callback callback;

    public KeyDataReductionDetailsPanel()
    {
        super();
        keyFieldRefsPanel = new NodeReferencesEditPanel();
        addTab("Campos chave", keyFieldRefsPanel);

        // Built once, but used only when setNode passes it to init; getPossibleNodes reads
        // getNode() at call time, so it always follows the current node.
        callback = new NodeReferencesEditPanel.Callback()
        {
            @Override
            public Node newNodeReferenceInstance(Node node)
            {
                return new FieldReference<Field>((Field) node);
            }

            @Override
            public Node getNodeFromReference(Node nodeReference)
            {
                return ((FieldReference<Field>) nodeReference).getField();
            }

            @Override
            public ListMap<? extends Node> getPossibleNodes()
            {
                // With no input step connected the choices are an empty list rather than null.
                if( !getNode().getInputSteps().isEmpty() )
                    return getNode().getInputSteps().getFirst().getFields();
                else
                    return ListMaps.emptyListMap();
            }
        };

        sortItemsPanel = new NodesEditPanel();
        addTab("Ordem de preferência", sortItemsPanel);
    }

    @Override
    public void setNode(KeyDataReduction node)
    {
        super.setNode(node);

        keyFieldRefsPanel.init(node, node.getKeyFieldRefs(), callback, "Campo");

        // The sort tab edits node.getSortItems() directly, using the SortItem spec from the
        // registry.
        sortItemsPanel.setup(node,
                             SpecRegistry.get(SortItem.class),
                             node.getSortItems());

    }

    @Override
    public void selectChildNode(Node childNode, String propertyId)
    {
        // FieldReference children belong to the key-field tab and SortItem children to the sort
        // tab; any other child goes to the inherited panel.
        if( childNode instanceof FieldReference )
        {
            setSelectedTab(keyFieldRefsPanel);
            keyFieldRefsPanel.selectNodeReference(childNode);
        }
        else if( childNode instanceof SortItem )
        {
            setSelectedTab(sortItemsPanel);
            sortItemsPanel.setSelectedNode((SortItem) childNode);
        }
        else
        {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare()
    {
        super.prepare();

        // Reload the sort items table so it reflects the current node state
        sortItemsPanel.refreshTable();
    }

}
