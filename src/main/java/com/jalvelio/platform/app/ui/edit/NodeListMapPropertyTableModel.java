package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

/**
 * Base class for {@link AbstractNodePropertyTableModel node property table models} which contains child items held in a
 * {@link ListMap}.
 */
public abstract class NodeListMapPropertyTableModel extends AbstractNodePropertyTableModel {

    /**
     * Null until setListMap is called when the no-argument constructor is used.
     */
    private ListMap<? extends Node> listMap;

    public NodeListMapPropertyTableModel() {
    }

    public NodeListMapPropertyTableModel(ListMap<? extends Node> listMap) {
        this.listMap = listMap;
    }

    /**
     * Returns the list map containing the items displayed by this model.
     *
     * @return the list map containing the items displayed by this model.
     */
    public ListMap<? extends Node> getListMap() {
        return listMap;
    }

    /**
     * Sets the list map containing the items displayed by this model.
     *
     * @param listMap the list of objects to be displayed by this model.
     */
    public void setListMap(ListMap<? extends Node> listMap) {
        this.listMap = listMap;
    }

    /**
     * Removes by position, then refreshes only that row.
     */
    public void removeItem(int index) {
        listMap.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public void removeItems(int[] indices) {
        // start from last index since indices are ordered lower to bigger
        for (int i = indices.length - 1; i >= 0; i--) {
            int index = indices[i];
            listMap.remove(index);
        }
        fireTableDataChanged();
    }

    public final void removeItem(Node node) {
        int index = listMap.indexOf(node);
        removeItem(index);
    }

    /**
     * Returns false without changing anything when the item is already last; otherwise it swaps
     * the item with the next one and refreshes those two rows.
     */
    public boolean moveItemDown(int itemIndex) {
        if (itemIndex == listMap.size() - 1) {
            return false;
        }
        ListMaps.swap(listMap, itemIndex, itemIndex + 1);
        fireTableRowsUpdated(itemIndex, itemIndex + 1);
        return true;
    }

    public boolean moveItemsDown(int[] itemIndices) {
        // A single index goes through moveItemDown so that only two rows are refreshed.
        if (itemIndices.length == 1) {
            return moveItemDown(itemIndices[0]);
        }
        // since indices are ordered and we move them down we start from last
        for (int i = itemIndices.length - 1; i >= 0; i--) {
            int index = itemIndices[i];
            if (index == getRowCount() - 1) {
                return false;
            }
            ListMaps.swap(listMap, index, index + 1);
        }
        // we don't know range so we need to reset everything
        fireTableRowsUpdated(0, getRowCount() - 1);
        return true;
    }

    /**
     * Returns false without changing anything when the item is already first; otherwise it swaps
     * the item with the previous one and refreshes those two rows.
     */
    public boolean moveItemUp(int itemIndex) {
        if (itemIndex == 0) {
            return false;
        }
        ListMaps.swap(listMap, itemIndex - 1, itemIndex);
        fireTableRowsUpdated(itemIndex - 1, itemIndex);
        return true;
    }

    public boolean moveItemsUp(int[] itemIndices) {
        // A single index goes through moveItemUp so that only two rows are refreshed.
        if (itemIndices.length == 1) {
            return moveItemUp(itemIndices[0]);
        }
        // since indices are ordered and we move them up we start from first
        for (int i = 0; i < itemIndices.length; i++) {
            int index = itemIndices[i];
            if (index == 0) {
                return false;
            }
            ListMaps.swap(listMap, index - 1, index);
        }
        // we don't know range so we need to reset everything
        fireTableRowsUpdated(0, getRowCount() - 1);
        return true;
    }
}
