package com.jalvelio.platform.runtime.modelstate;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * A node-specific state. Every class extending {@link Node} should have a
 * related state object, which extends this class.
 * 
 */
public abstract class NodeState extends AbstractStateItem implements StateItem {

    // The id of the related node
    public static final String PROP_NODE_ID = "nodeId";

    private String nodeId;

    /**
     * Adds the properties defined in this class to the list of properties.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // "nodeId" property
        prop = new Property(PROP_NODE_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return nodeId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The id string is stored as given, without checking that the node exists.
                nodeId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                // Resolving the reference to a node object is not supported; only the id is held.
                throw new RuntimeException("Unsupported method.");
            }
        };
        getProperties().add(prop);
    }

    /**
     * The state's id is the node id, which is how ModelState locates a node's state.
     */
    public String getId() {
        return nodeId;
    }

    protected String getNodeId() {
        return nodeId;
    }

    /**
     * Associates the specified node to the state object.
     * 
     * @param node The node to be associated to the state object.
     */
    public void setNode(Node node) {
        // Only the id is kept, so the state holds no reference to the node object across model
        // updates.
        this.nodeId = node.getId();
    }

    /**
     * Called when the model has been updated. Each node state can check for
     * consistency or update its state if necessary.
     */
    public abstract void modelUpdated();
}
