/*
 * A table model showing one row per node, with a checkbox in column 0, the node itself in column 1
 * and, when an AdditionalColumn is given, that column's value in column 2. Ticks are kept in a
 * boolean array with the same indices as the nodes list. The constructor seeds the array from the
 * ids in selectedNodes, and getSelectedNodes reads it back in list order. The enabled flag limits
 * editing to the checkbox column while enabled and greys all text while disabled.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;

public class NodesSelectionTableModel<T extends Node> extends AbstractNodePropertyTableModel implements PropertyTableModel {

	private ListMap<? extends T> nodes;
	/**
	 * Sized once in the constructor to nodes.size(), so the nodes list must keep its size while
	 * this model is in use.
	 */
	private boolean[] nodesSelectedFlag;
	private String nodeColumnName;
	private boolean enabled = true;
	private AdditionalColumn additionalColumn;

	/**
	 * Supplies the header, the property type and the per-node value of the optional third column.
	 */
	public interface AdditionalColumn {
		public String getColumnName();

		public PropertyType getColumnPropertyType();

		public Object getColumnValue(Node node);
	}

	public NodesSelectionTableModel(ListMap<? extends T> nodes, ListMap<? extends T> selectedNodes, String nodeColumnName, AdditionalColumn additionalColumn) {
		this.nodes = nodes;
		this.nodeColumnName = nodeColumnName;
		this.nodesSelectedFlag = new boolean[this.nodes.size()];
		// Ids whose lookup yields an index below zero are skipped. For example, nodes [A,B,C] with
		// selected ids {C} give flags [false,false,true].
		if (selectedNodes != null) {
			for (String selectedNodeId : selectedNodes.getIdsSet()) {
				int index = nodes.indexOf(nodes.getById(selectedNodeId));
				if (index >= 0) {
					this.nodesSelectedFlag[index] = true;
				}
			}
		}
		this.additionalColumn = additionalColumn;
	}

	@Override
	public PropertyType getCellPropertyType(int row, int column) {
		// Column 2 is asked for only when additionalColumn is set, which matches getColumnCount.
		if (column == 0) {
			return PropertyType.FLAG;
		} else if (column == 1) {
			return PropertyType.IDENTIFIABLE_REFERENCE;
		} else if (column == 2) {
			return additionalColumn.getColumnPropertyType();
		}
		return null;
	}

	public int getColumnCount() {
		if (additionalColumn != null) {
			return 3;
		}
		return 2;
	}

	public int getRowCount() {
		return nodes.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the checkbox column can be edited, and only while enabled.
		if (enabled) {
			return columnIndex == 0;
		}
		return false;
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "";
		} else if (columnIndex == 1) {
			return this.nodeColumnName;
		} else if (columnIndex == 2) {
			return additionalColumn.getColumnName();
		}
		return null;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Autoboxed to Boolean; the FLAG type from getCellPropertyType decides how it is
			// shown.
			return nodesSelectedFlag[rowIndex];
		} else if (columnIndex == 1) {
			return nodes.get(rowIndex);
		} else if (columnIndex == 2) {
			return additionalColumn.getColumnValue(nodes.get(rowIndex));
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// The value must be a Boolean, or the cast fails. Writes to other columns are ignored.
			this.nodesSelectedFlag[rowIndex] = ((Boolean) aValue);
		}
	}

	@Override
	public Color getCellTextColor(int row, int column) {
		// While disabled, every cell is drawn light grey whatever the base colour would be.
		if (enabled) {
			return super.getCellTextColor(row, column);
		} else {
			return Color.LIGHT_GRAY;
		}
	}

	public ListMap<T> getSelectedNodes() {
		// Builds a new list each call. For example, flags [true,false,true] over [A,B,C] give
		// [A,C].
		ListMap<T> selectedNodes = new ArrayListMap<T>();
		for (int i = 0; i < nodes.size(); i++) {
			if (this.nodesSelectedFlag[i]) {
				selectedNodes.add(nodes.get(i));
			}
		}
		return selectedNodes;
	}

	/**
	 * No table event is fired here, so the caller must refresh the view.
	 */
	public void setNodeSelected(int nodeIndex, boolean selected) {
		this.nodesSelectedFlag[nodeIndex] = selected;
	}

	/**
	 * Also returns true when there are no rows.
	 */
	public boolean isSelectionEmpty() {
		for (int i = 0; i < nodesSelectedFlag.length; i++) {
			if (nodesSelectedFlag[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
