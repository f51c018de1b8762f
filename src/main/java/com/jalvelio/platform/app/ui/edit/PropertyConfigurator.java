/*
 * An abstract ValueConfigurator that holds the node and the property id a value is being
 * configured for. Callers set both before use, and subclasses supply the ValueConfigurator
 * behaviour. Both fields are null until their setters are called.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.table.ValueConfigurator;
import com.jalvelio.platform.core.node.Node;

public abstract class PropertyConfigurator implements ValueConfigurator {

	private Node node;
	private String propertyId;

	public PropertyConfigurator() {
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return this.node;
	}

}
