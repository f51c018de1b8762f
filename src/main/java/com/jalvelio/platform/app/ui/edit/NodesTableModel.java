/*
 * A table model with one row per node and one column per visible property. The properties for each
 * node come from the UiSpec registered for the first node's spec. Column count and names are taken
 * from the first row only, so every row is expected to list the same properties in the same order.
 * Cell type, possible values, required flag and text colour are all read from the Property at that
 * row and column.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodesTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

	private List<List<Property>> visiblePropertiesList;
	private List<Node> nodes;

	/**
	 * The spec is looked up once, from the first node, and is used for every node. An empty
	 * collection gives zero rows and zero columns.
	 */
	public NodesTableModel(Collection<? extends Node> nodes) {
		this.nodes = new ArrayList<Node>(nodes);
		this.visiblePropertiesList = new ArrayList<List<Property>>();
		if (nodes.size() > 0) {
			Node firstNode = nodes.iterator().next();
			UiSpec clientSpec = UiSpecRegistry.get(firstNode.getSpec());
			for (Node node : this.nodes) {
				visiblePropertiesList.add(clientSpec.getVisibleNodeProperties(node));
			}
		}
	}

	@Override
	public List getCellPossibleValues(int row, int column) {
		// Possible values come from the row's node and are looked up by the property's id.
		Property property = this.visiblePropertiesList.get(row).get(column);
		return this.nodes.get(row).getPossiblePropertyValues(property.getId());
	}

	@Override
	public PropertyType getCellPropertyType(int row, int column) {
		return this.visiblePropertiesList.get(row).get(column).getType();
	}

	public int getColumnCount() {
		// Taken from the first row only; rows with a different number of properties are not
		// checked.
		if (visiblePropertiesList.size() > 0) {
			return this.visiblePropertiesList.get(0).size();
		} else {
			return 0;
		}
	}

	public int getRowCount() {
		return this.nodes.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.visiblePropertiesList.get(rowIndex).get(columnIndex).getValue();
	}

	public String getColumnName(int column) {
		if (visiblePropertiesList.size() > 0) {
			return this.visiblePropertiesList.get(0).get(column).getName();
		} else {
			return null;
		}
	}

	@Override
	public boolean isCellPropertyRequired(int row, int column) {
		return this.visiblePropertiesList.get(row).get(column).isRequired();
	}

	@Override
	public Color getCellTextColor(int row, int column) {
		// Uses fixed colours and does not consult the base class: black when the property is
		// enabled, light grey otherwise.
		if (this.visiblePropertiesList.get(row).get(column).isEnabled()) {
			return Color.BLACK;
		} else {
			return Color.LIGHT_GRAY;
		}
	}

}
