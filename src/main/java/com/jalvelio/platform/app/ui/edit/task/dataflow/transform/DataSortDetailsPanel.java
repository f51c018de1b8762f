/*
 * Edits a sort step through a tab listing its sort items. A generic node edit panel is set up with
 * the SortItem spec and the node's item list. SortItem selections open that tab, and prepare
 * refreshes its table after the base preparation.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataSort;
import com.jalvelio.platform.core.node.task.dataflow.transform.SortItem;

public class DataSortDetailsPanel extends DefaultDataStepDetailsPanel<DataSort> {
    private NodesEditPanel sortItemsPanel = new NodesEditPanel();

    public DataSortDetailsPanel() {
        addTab("Campos a serem ordenados", sortItemsPanel);
    }

    @Override
    public void setNode(DataSort node) {
        super.setNode(node);
        sortItemsPanel.setup(node, SpecRegistry.get(SortItem.class), node.getSortItems());
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Only SortItem nodes are handled here; every other node goes to the base handling.
        if (childNode instanceof SortItem) {
            setSelectedTab(sortItemsPanel);
            sortItemsPanel.setSelectedNode((SortItem) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        sortItemsPanel.refreshTable();
    }
}
