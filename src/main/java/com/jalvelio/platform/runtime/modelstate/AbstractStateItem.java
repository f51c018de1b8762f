package com.jalvelio.platform.runtime.modelstate;

import com.jalvelio.platform.core.node.NodeRegistry;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Implements common methods of a {@link StateItem}.
 * 
 */
public abstract class AbstractStateItem extends AbstractIdentifiable implements StateItem {

    private ListMap<Property> properties;

    private StateItem parent;

    /**
     * initProperties() runs here, before subclass field initializers and constructor bodies, so
     * overrides must not depend on them.
     */
    public AbstractStateItem() {
        initProperties();
    }

    public void setParent(StateItem parent) {
        // The check runs on the item being attached, so every child class needs @ClassId or
        // addChild fails.
        if (this.getClass().getAnnotation(ClassId.class) == null) {
            throw new RuntimeException("The class '" + this.getClass().getName() + "' must have a @" + ClassId.class.getSimpleName()
                    + " annotation.");
        }
        this.parent = parent;
    }

    public void addChild(StateItem child) {
        // Only the back reference is set here; storing the child is left to subclasses. Other
        // StateItem types are ignored.
        if (child instanceof AbstractStateItem) {
            ((AbstractStateItem) child).setParent(this);
        }
    }

    /**
     * Initializes the list of properties of the object with an empty list.
     * Subclasses override this method to add their own properties.
     */
    protected void initProperties() {
        properties = new PropertyListMap();
    }

    public ListMap<Property> getProperties() {
        return properties;
    }

    public StateItem getParent() {
        return parent;
    }

    public NodeRegistry getNodeRegistry() {
        // Walks up to the root item. A detached item returns null.
        if (parent != null) {
            return parent.getNodeRegistry();
        }
        else {
            return null;
        }
    }

    /**
     * Version upgrade does not make sense for model state objects, so this
     * method will never be called. If the method is called because of a
     * programming error an exception will be raised.
     */
    public void upgradeProperty(String propertyId, String propertyValue) {
        throw new RuntimeException(RuntimeBundle.getString("AbstractStateItem.MESSAGE_PROPERTY_INVALID_STATE", propertyId));
    }

}
