package com.jalvelio.platform.runtime.modelstate;

import com.jalvelio.platform.core.node.NodeRegistry;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

/**
 * Represents a mutable state related to an element definition.
 * 
 */
public interface StateItem extends Identifiable {

    /**
     * Companion type under which node state classes are registered. StateFactory.newNodeState()
     * looks them up with it.
     */
    public static final String COMPANION_TYPE_STATE_ITEM = "StateItem";

    /**
     * Returns the child of this object located at the specified position.
     * 
     * @param index The index of the child to be returned.
     * @return The child of this object located at the specified position.
     * @throws IndexOutOfBoundsException If the specified index is greater than
     *         or equal to the result of <code>getChildCount()</code>.
     */
    public StateItem getChild(int index) throws IndexOutOfBoundsException;

    /**
     * Adds the specified object to the children of this object.
     * 
     * @param child The object to be added to the children of this one.
     */
    public void addChild(StateItem child);

    /**
     * Removes the specified object from the children of this object.
     * 
     * @param child The object to be removed from children.
     * @return <code>true</code> if the object has been removed,
     *         <code>false</code> otherwise.
     */
    public boolean removeChild(StateItem child);

    /**
     * @return Returns the number of children.
     */
    public int getChildCount();

    /**
     * Returns the index of the specified object in the children of this object.
     * 
     * @param child The object whose index in the children must be returned.
     * @return The index of the specified object into the children of this
     *         object, or -1 if the specified object is not a child of this
     *         object.
     */
    public int indexOfChild(StateItem child);

    /**
     * @return the list of properties related to the object.
     */
    public ListMap<Property> getProperties();

    /**
     * Null for a ModelState and for items not yet attached. The parent is set when a parent's
     * addChild() attaches this item.
     */
    public StateItem getParent();

    /**
     * @return A node registry that can be used to retrieve nodes and global
     *         nodes.
     */
    public NodeRegistry getNodeRegistry();

    /**
     * Upgrades the property with the specified Id with the specified value.
     * 
     * @param propertyId The Id of the property to be updated.
     * @param propertyValue The value to be set.
     */
    public void upgradeProperty(String propertyId, String propertyValue);
}
