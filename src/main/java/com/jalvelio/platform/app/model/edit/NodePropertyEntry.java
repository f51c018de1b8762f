package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Property;

/**
 * Defines an entry in the model node property table.
 */
public class NodePropertyEntry {

    private Node node;
    private Property pathProperty;
    /**
     * This stays null until set; a null here does not mean no new value, because hasNewValue
     * tracks that.
     */
    private String newPropertyValue;
    private boolean valid;
    private boolean hasNewValue;

    /**
     * Constructor.
     */
    public NodePropertyEntry(Node node, Property pathProperty) {
        // A new entry starts valid with no pending value.
        this.valid = true;
        this.hasNewValue = false;
        this.node = node;
        this.pathProperty = pathProperty;
    }

    /**
     * Returns the node this entry refers to.
     */
    public Node getNode() {
        return node;
    }

    /**
     * Returns the property represented by this entry.
     */
    public Property getPathProperty() {
        return pathProperty;
    }

    /**
     * Return the new property value.
     */
    public String getNewPropertyValue() {
        return newPropertyValue;
    }

    /**
     * Sets the new property value.
     */
    public void setNewPropertyValue(String newPropertyValue) {
        this.newPropertyValue = newPropertyValue;
        // Any call marks a new value, even a null one, and nothing here resets it.
        this.hasNewValue = true;
    }

    /**
     * Indicates if the property entry is valid.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Sets the property validity.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns true if the property has a new value.
     */
    public boolean hasNewValue() {
        return hasNewValue;
    }
}
