package com.jalvelio.platform.runtime.modelstate;

import com.jalvelio.platform.core.node.GlobalNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeRegistry;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The mutable state of a {@link Model}.
 * 
 */
@ClassId("ModelState")
public final class ModelState extends AbstractStateItem implements StateItem {

    public static final String PROP_VERSION = "version";

    public static final String PROP_NEEDS_UPDATE = "needsUpdate";

    // The date of the last output
    public static final String PROP_OUTPUT_DATA_COUNT_DATE = "outputDataCountDate";

    // The number of rows of the output data
    public static final String PROP_OUTPUT_DATA_COUNT = "outputDataCount";

    private int version;

    private boolean needsUpdate;

    private Date lastExecutionDay;

    private Integer recordsCount;

    private Model model;

    private ListMap<NodeState> nodeStates;

    private Map<String, Object> objectCache;

    private NodeRegistry nodeRegistry;

    private class NodeRegistryImpl implements NodeRegistry {

        public <T extends GlobalNode> T getGlobalNode(Class<T> nodeClass) {
            // Delegates through the current model field on every call, so lookups follow the model
            // set by updateModel().
            return model.getNodeRegistry().getGlobalNode(nodeClass);
        }

        public <T extends Node> T getNode(String nodeId) {
            return model.getNodeRegistry().getNode(nodeId);
        }

        public <T extends Node> ListMap<T> getNodes(Class<T> nodeClass) {
            return model.getNodeRegistry().getNodes(nodeClass);
        }

        public boolean containsNodeId(String nodeId) {
            return model.getNodeRegistry().containsNodeId(nodeId);
        }
    }

    /**
     * Constructor.
     */
    public ModelState(Model model) {
        this.model = model;
        this.nodeStates = new ArrayListMap<NodeState>();
        // The returned map is shared by all users of this model state. Each single map call is
        // synchronized.
        this.objectCache = Collections.synchronizedMap(new HashMap<String, Object>());
        this.nodeRegistry = new NodeRegistryImpl();
    }

    /**
     * Adds the properties defined in this class to the list of properties.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // "version" property
        prop = new Property(PROP_VERSION, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return version;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Values must be Integer; any other type fails with ClassCastException.
                version = (Integer) newValue;
            }
        };
        getProperties().add(prop);

        // "needsUpdate" property
        prop = new Property(PROP_NEEDS_UPDATE, PropertyType.FLAG, false) {
            @Override
            protected Object doGetValue() {
                return needsUpdate;
            }

            @Override
            protected void doSetValue(Object newValue) {
                needsUpdate = (Boolean) newValue;
            }
        };
        getProperties().add(prop);

        // "outputDataCountDate" property
        prop = new Property(PROP_OUTPUT_DATA_COUNT_DATE, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                if (lastExecutionDay != null) {
                    return String.valueOf(lastExecutionDay.getTime());
                }
                else {
                    return "";
                }
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                if (!((String) newValue).isEmpty()) {
                    try {
                        lastExecutionDay = new Date(Long.parseLong((String) newValue));
                    }
                    catch (NumberFormatException ex) {
                        // Non-numeric text is reported against this property instead of as a raw
                        // parse error.
                        throw new InvalidPropertyValueException(this, newValue);
                    }
                }
                else {
                    lastExecutionDay = null;
                }
            }
        };
        getProperties().add(prop);

        // "outputDataCount" property
        prop = new Property(PROP_OUTPUT_DATA_COUNT, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                // recordsCount starts null, so this can return null until a count is set.
                return recordsCount;
            }

            @Override
            protected void doSetValue(Object newValue) {
                recordsCount = (Integer) newValue;
            }
        };
        getProperties().add(prop);
    }

    @Override
    public NodeRegistry getNodeRegistry() {
        return nodeRegistry;
    }

    /**
     * Updates the model in this model state. This operation should be used only
     * if the updated model has the same id and it is 'compatible' with the
     * current one. In any case, using this method does not guarantee that the
     * state remains consistent if this condition is not verified, and it is the
     * responsibility of the callers not to call this method if conditions are
     * not satisfied.
     * 
     * @param updatedModel The updated model that will be applied to this model
     *        state.
     * @throws IllegalArgumentException if <tt>updatedModel.getId()</tt> is
     *         different from the current id.
     */
    public void updateModel(Model updatedModel) {
        // updatedModel and its id must not be null.
        if (!updatedModel.getId().equals(model.getId())) {
            throw new IllegalArgumentException("The updated model has a different id from the current model.");
        }
        // After the swap, cached objects are dropped because they may have been built from the old
        // model's nodes. States of removed nodes are then purged, so modelUpdated() reaches only
        // surviving states.
        this.model = updatedModel;

        // Clear the object cache
        objectCache.clear();

        // Remove state items that reference nodes that don't exist anymore
        purgeRemovedNodeStates();

        // Call modelUpdated() on every remaining node state.
        for (NodeState nodeState : nodeStates) {
            nodeState.modelUpdated();
        }
    }

    /**
     * Removes state tems that reference nodes that don't exist anymore
     */
    private void purgeRemovedNodeStates() {
        // Iterates backwards so that removing index i does not shift entries still to be checked.
        for (int i = nodeStates.size() - 1; i >= 0; i--) {
            NodeState nodeState = nodeStates.get(i);
            if (!model.getNodeRegistry().containsNodeId(nodeState.getNodeId())) {
                nodeStates.remove(i);
            }
        }
    }

    /**
     * @return the model this state refers to.
     */
    public Model getModel() {
        return model;
    }

    /**
     * @return <code>true</code> if the model needs update, <code>false</code>
     *         otherwise.
     */
    public boolean needsUpdate() {
        return needsUpdate;
    }

    /**
     * Sets the model's "needs update" flag.
     * 
     * @param needsUpdate The updated flag.
     */
    public void setNeedsUpdate(boolean needsUpdate) {
        getProperties().getById(PROP_NEEDS_UPDATE).setValue(needsUpdate);
    }

    /**
     * Returns the model's version number.
     * 
     * @return The model's version number. Can be zero if the model state has
     *         not been updated yet.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Sets the model version number.
     * 
     * @param version The new version number.
     */
    public void setVersion(int version) {
        // Writes the field directly rather than through the version property.
        this.version = version;
    }

    /**
     * Increases the current version of the model by one. This method should be
     * called every time the model is changed. If the max allowed version value
     * is exceeded, the version is set to zero.
     */
    public void increaseVersion() {
        // Wraps to 0 instead of overflowing to a negative value. A version of 0 can therefore mean
        // either never updated or wrapped.
        if (version == Integer.MAX_VALUE) {
            version = 0;
        }
        else {
            version++;
        }
    }

    /**
     * @return The Id of the model the state refers to.
     */
    public String getId() {
        return model.getId();
    }

    @Override
    public void addChild(StateItem child) {
        // Only NodeState children are accepted; other items are silently ignored.
        if (child instanceof NodeState) {
            super.addChild(child);
            nodeStates.add((NodeState) child);
        }
    }

    @Override
    public boolean removeChild(StateItem child) {
        return nodeStates.remove(child);
    }

    @Override
    public int indexOfChild(StateItem child) {
        return nodeStates.indexOf(child);
    }

    public int getChildCount() {
        return nodeStates.size();
    }

    public StateItem getChild(int index) throws IndexOutOfBoundsException {
        return nodeStates.get(index);
    }

    /**
     * @param node The node whose state object is to be retrieved.
     * @return The state object related to the specified node.
     */
    public NodeState getNodeState(Node node) {
        // States are found by node id, since NodeState.getId() returns it. A missing state is
        // created and attached on first request, so this returns a state or throws.
        NodeState nodeState = nodeStates.getById(node.getId());
        if (nodeState == null) {
            nodeState = StateFactory.newNodeState(node);
            addChild(nodeState);
        }
        return nodeState;
    }

    /**
     * This is the live cache itself, emptied whenever updateModel() runs.
     */
    public Map<String, Object> getObjectCache() {
        return objectCache;
    }

    public Date getLastExecutionDay() {
        return this.lastExecutionDay;
    }

    public Integer getRecordsCount() {
        return this.recordsCount;
    }

    /**
     * date must not be null. The value goes through the property and is stored as its millisecond
     * text.
     */
    public void setLastExecutionDay(Date date) {
        getProperties().getById(PROP_OUTPUT_DATA_COUNT_DATE).setValue(String.valueOf(date.getTime()));
    }

    /**
     * Goes through the property setter, unlike setVersion().
     */
    public void setRecordsCount(Integer recordsCount) {
        getProperties().getById(PROP_OUTPUT_DATA_COUNT).setValue(recordsCount);
    }
}
