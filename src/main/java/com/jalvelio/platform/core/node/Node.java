package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyListMap;

import java.util.List;

import javax.swing.Icon;

/**
 * This interface represents the basic functionality of the Node structure
 */
public interface Node extends Identifiable {

    /**
     * The id property name
     */
    public static final String PROP_ID = "id";

    /**
     * The name property name
     */
    public static final String PROP_NAME = "name";

    /**
     * Returns the PropertyListMap object from this node
     * @return
     */
    PropertyListMap getProperties();

    /**
     * Gets this node's id String value
     * @return
     */
    String getId();

    /**
     * Sets this node's id String value
     * @param id
     */
    void setId(String id);

    /**
     * Gets this node's friendly name value
     * @return
     */
    String getName();

    /**
     * Sets this node's friendly name value
     * @param name
     */
    void setName(String name);

    /**
     * Returns a list of possible values for the given property id
     * @return
     */
    List getPossiblePropertyValues(String propId) throws IllegalArgumentException;

    /**
     * Returns a list of possible values for the given property index
     * @return
     */
    List getPossiblePropertyValues(int propIndex) throws IndexOutOfBoundsException;

    /**
     * Returns the node spec type
     * @return
     */
    Spec getSpec();

    /**
     * Returns the NodeRegistry observed by this Node
     * @return
     */
    NodeRegistry getNodeRegistry();

    /**
     * Returns the parent Node or null if none
     * @return the parent Node or null if none
     */
    Node getParent();

    /**
     * Returns this node's children NodeChildren object
     * @return this node's children NodeChildren object
     */
    NodeChildren getChildren();

    /**
     * Adds this NodeListener object to this Node's listeners
     * @param listener this NodeListener object
     */
    void addNodeListener(NodeListener listener);

    /**
     * Removes this NodeListener object from this Node's listeners
     * @param listener this NodeListener object
     */
    void removeNodeListener(NodeListener listener);

    /**
     * Returns this Nodes's listeners
     * @return this Nodes's listeners
     */
    NodeListener[] getNodeListeners();

    /**
     * Tells if the node should aggregate or not the browse information in order to be
     * displayed in a tree way or as an aggregation of its children (optimized > group)
     * @return
     */
    boolean isOptimized();

    /**
     * Sets if the node is optimized
     * @param optimized
     */
    void setOptimized(boolean optimized);

    /**
     * Group.validate sets this false before checking and true only when every check passes.
     */
    boolean isValid();

    /**
     * Callers get the offending node through InvalidNodeException.getSource().
     */
    void validate() throws InvalidNodeException;

    Icon getIcon(IconType iconType);

    String getIconPath(IconType iconType);

    String getDescription();
    
    void upgradeProperty(String propId, String propValue);
    
    void upgrade();


    /**
     * Returns a ListMap filled with the possible children templates
     * for this node
     * @return
     */
    ListMap<? extends Node> getPossibleChildrenTemplates(String propId);

}
