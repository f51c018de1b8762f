/*
 * Shows the children of a single node as a two-column table, the child itself and its description,
 * and edits that child collection in place. Every read goes straight to node.getChildren(), so the
 * table keeps no copy that could drift. Each mutating method changes the collection first and then
 * fires the matching table event, so attached views repaint only the affected rows.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.InvalidChildException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.util.PropertyType;

public class NodeChildrenTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {
    /**
     * The parent whose children collection backs every row; row count and row order are those of
     * that collection.
     */
    private Node node;

    public NodeChildrenTableModel(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        // Column 0 holds the child node itself and column 1 its description as plain text; any
        // other column has no property type.
        if (column == 0) {
            return PropertyType.IDENTIFIABLE_REFERENCE;
        } else if (column == 1) {
            return PropertyType.TEXT;
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return node.getChildren().getCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return node.getChildren().get(rowIndex);
        } else if (columnIndex == 1) {
            return node.getChildren().get(rowIndex).getDescription();
        }
        return null;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "Nome";
        } else if (column == 1) {
            return "Descrição";
        }
        return null;
    }

    public int addChildNode(Node child) throws InvalidChildException {
        // The index is looked up after adding rather than assumed to be the last row; a negative
        // result skips the event and is returned as is to the caller.
        node.getChildren().add(child);
        int index = node.getChildren().indexOf(child);
        if (index >= 0) {
            fireTableRowsInserted(index, index);
        }
        return index;
    }

    public int addChildNode(Spec childSpec) throws InvalidChildException {
        return addChildNode(childSpec, null);
    }

    public int addChildNode(Spec childSpec, String name) throws InvalidChildException {
        Node newChild = doAddChildNode(childSpec, name);
        int index = node.getChildren().indexOf(newChild);
        if (index >= 0) {
            fireTableRowsInserted(index, index);
        }
        return index;
    }

    private Node doAddChildNode(Spec childSpec, String name) throws InvalidChildException {
        Node newChild = NodeBuilder.createDefaultInstance(childSpec);
        // A null name keeps whatever name the default instance was created with.
        if (name != null) {
            newChild.setName(name);
        }
        node.getChildren().add(newChild);
        return newChild;
    }

    public void removeChildNodes(int[] indices) {
        // Walks from the last index down so that, for ascending indices, each removal leaves the
        // positions still to be removed unchanged; for {1, 3}, row 3 goes first, then row 1. A
        // full data-changed event follows because the removed rows need not be contiguous.
        for (int i = indices.length - 1; i >= 0; i--) {
            Node childNode = node.getChildren().get(indices[i]);
            node.getChildren().remove(childNode);
        }
        fireTableDataChanged();
    }

    public void removeChildNode(int index) {
        Node childNode = node.getChildren().get(index);
        node.getChildren().remove(childNode);
        fireTableRowsDeleted(index, index);
    }

    public void removeChildNode(Node childNode) {
        int index = node.getChildren().indexOf(childNode);
        node.getChildren().remove(childNode);
        fireTableRowsDeleted(index, index);
    }

    public boolean isChildNodeMoveableUp(int childIndex) {
        return node.getChildren().isMoveableUp(node.getChildren().get(childIndex));
    }

    public boolean isChildNodeMoveableDown(int childIndex) {
        return node.getChildren().isMoveableDown(node.getChildren().get(childIndex));
    }

    public int moveChildNodeUp(int childIndex) {
        int newIndex = node.getChildren().moveUp(node.getChildren().get(childIndex));
        // A negative result means the child did not move, so no event fires and the old index is
        // returned; moving row 3 up gives 2, and rows 2 through 3 are refreshed.
        if (newIndex >= 0) {
            fireTableRowsUpdated(newIndex, newIndex + 1);
            return newIndex;
        } else {
            return childIndex;
        }
    }

    public int moveChildNodeDown(int childIndex) {
        int newIndex = node.getChildren().moveDown(node.getChildren().get(childIndex));
        if (newIndex >= 0) {
            // The child now at newIndex came from the row above it, so moving row 2 down gives 3,
            // and rows 2 through 3 are refreshed.
            fireTableRowsUpdated(newIndex - 1, newIndex);
            return newIndex;
        } else {
            return childIndex;
        }
    }
}
