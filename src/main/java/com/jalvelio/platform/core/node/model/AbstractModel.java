/*
 * Root of a node tree that holds the child groups in @ChildNode fields, plus a removal-protection
 * flag and notes exposed as properties. A registry indexes every node in the tree. broadcastChange
 * keeps this registry current by registering or unregistering a whole subtree on each add or
 * remove event before passing the event on. validate checks that persistence names are unique
 * among Element and Subset nodes and that no descendant has a null parent, and it keeps the last
 * failure in error. optimize is the only public way to set the optimized flag. upgradeProperty and
 * upgradeChildNode map a status property and a Configuration child onto this class's own state.
 */
package com.jalvelio.platform.core.node.model;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.AbstractPersistableNode;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.GlobalNode;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeRegistry;
import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.node.config.Configuration;
import com.jalvelio.platform.core.node.connection.Connections;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.EntityGroup;
import com.jalvelio.platform.core.node.element.PictureGroup;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.node.storage.Storage;
import com.jalvelio.platform.core.node.task.TaskGroup;
import com.jalvelio.platform.core.node.task.jobflow.JobFlowGroup;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class AbstractModel extends AbstractPersistableNode implements PersistableNode, DocumentedNode, GlobalNode {
    
    public static final String PROP_REMOVAL_PROTECTED = "removalProtected"; 
    
    private static Logger logger = Logger.getLogger(AbstractModel.class.getName());
    
    private boolean removalProtected;
    private String notes;

    @ChildNode(EntityGroup.class)
    private EntityGroup entities;

    @ChildNode(PictureGroup.class)
    private PictureGroup pictures;

    @ChildNode(Connections.class)
    private Connections connections;
    
    @ChildNode(TaskGroup.class)
    private TaskGroup tasks;

    @ChildNode(JobFlowGroup.class)
    private JobFlowGroup jobFlows;

    @ChildNode(Storage.class)
    @NoDefaultInstance
    private Storage storage;
    
    
    /**
     * Index of nodes by id, plus a map from a node's exact runtime class to the first GlobalNode
     * of that class that was registered.
     */
    private class NodeRegistryImpl implements NodeRegistry {
        private ListMap<Node> nodes = new ArrayListMap<Node>();
        private Map<Class, GlobalNode> globalNodesMap = new HashMap<Class, GlobalNode>();

        public NodeRegistryImpl() {
        }
        
        @Override
        @SuppressWarnings(value = "unchecked")
        public <T extends Node> T getNode(String nodeId) {
            return (T) nodes.getById(nodeId);
        }
        
        @Override
        @SuppressWarnings(value = "unchecked")
        public <T extends Node> ListMap<T> getNodes(Class<T> nodeClass) {
            // Linear scan that builds a new list in registry order, matching by assignability. For
            // example, getNodes(Element.class) also returns instances of Element subclasses.
            ListMap<T> nodeListMap = new ArrayListMap<T>();
            for (Identifiable item : nodes) {
                if (nodeClass.isAssignableFrom(item.getClass())) {
                    T t = (T) ((Node) item);
                    nodeListMap.add(t);
                }
            }
            return nodeListMap;
        }
        
        @Override
        @SuppressWarnings(value = "unchecked")
        public <T extends GlobalNode> T getGlobalNode(Class<T> nodeClass) {
            // Looks up by exact class key, so asking for a superclass of a registered global node
            // finds nothing and throws.
            GlobalNode globalNode = globalNodesMap.get(nodeClass);
            if (globalNode == null) {
                throw new RuntimeException("Unsupported node class type: " + nodeClass.getName());
            }
            return (T) globalNode;
        }
        
        @Override
        public boolean containsNodeId(String nodeId) {
            return nodes.containsId(nodeId);
        }
        
        private void register(Node node) {
            // A node whose id is already present is ignored entirely, and for each concrete
            // GlobalNode class only the first one registered is kept.
            if (!nodes.containsId(node.getId())) {
                nodes.add(node);
                if (node instanceof GlobalNode && !globalNodesMap.containsKey(node.getClass())) {
                    globalNodesMap.put(node.getClass(), (GlobalNode) node);
                }
            }
        }
        
        private void unregister(Node node) {
            nodes.remove(node);
            if (node instanceof GlobalNode) {
                // Drops the entry for the node's concrete class, whichever node of that class was
                // stored under it.
                globalNodesMap.remove(node.getClass());
            }
        }
    }
    
    /**
     * Java runs this initializer only after the superclass constructor finishes, which is why
     * broadcastChange checks the registry for null.
     */
    private NodeRegistryImpl nodeRegistry = new NodeRegistryImpl();
    private InvalidNodeException error = null;
    /**
     * Stays null until upgradeProperty meets a status property; after that it is TRUE for the
     * online value and FALSE otherwise.
     */
    private Boolean upgradedOnlineStatus;
    
    @Override
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        prop = new Property(PROP_REMOVAL_PROTECTED, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return removalProtected;
            }
            @Override
            protected void doSetValue(Object newValue) {
                // Stored in a primitive, so a null newValue fails on unboxing with
                // NullPointerException.
                removalProtected = (Boolean) newValue;
            }
        };
        prop.setName("Protegido contra remoção"); 
        getProperties().add(prop);
        
        prop = new Property("notes", PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return notes;
            }
            @Override
            protected void doSetValue(Object newValue) {
                notes = (String) newValue;
            }
        };
        prop.setName("Notas"); 
        prop.setRequired(false);
        getProperties().add(prop);
    }
    
    public boolean isRemovalProtected() {
        return removalProtected;
    }

    public void setRemovalProtected(boolean removalProtected) {
        getProperties().getById(PROP_REMOVAL_PROTECTED).setValue(removalProtected);
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String notes) {
        getProperties().getById("notes").setValue(notes);
    }
    
    @Override
    public NodeRegistry getNodeRegistry() {
        return nodeRegistry;
    }

    public final EntityGroup getEntities() {
        return entities;
    }

    public final PictureGroup getPictures() {
        return pictures;
    }

    public final TaskGroup getTasks() {
        return tasks;
    }

    public final JobFlowGroup getJobFlows() {
        return jobFlows;
    }

    public final Connections getConnections() {
        return connections;
    }

    public final Boolean isUpgradedOnlineStatus() {
        return upgradedOnlineStatus;
    }

    public final Storage getStorage() {
        return storage;
    }

    /**
     * Does nothing if the model is already optimized, so no validation runs in that case.
     * Otherwise it sets the flag through super, because this class's setOptimized always throws,
     * and it clears the flag again if validate fails before rethrowing.
     */
    public final void optimize() throws InvalidNodeException {
        
        if (!isOptimized()) {
            super.setOptimized(true);
            try {
                validate();
            } catch (InvalidNodeException ex) {
                super.setOptimized(false);
                throw ex;
            }
        }
    }
    
    @Override
    public final void setOptimized(boolean optimized) {
        // Every change to the flag has to go through super.setOptimized inside optimize or
        // validate.
        throw new RuntimeException("The Model does not support the setOptmized() method. Use optimize() instead.");
    }
    
    /**
     * Depth-first walk that stops at the first child whose parent is null. If that child is an
     * AbstractNode it is marked invalid, and the child is reported as the offender.
     */
    private void checkNullParents(Node node) throws InvalidNodeException {
        for (int i = 0; i < node.getChildren().getCount(); i++) {
            Node childNode =  node.getChildren().get(i);
            if (childNode.getParent() == null) {
                if (childNode instanceof AbstractNode) {
                    ((AbstractNode) childNode).setValid(false);
                }
                throw new InvalidNodeException(childNode, "The node '" + childNode.getName() + "' has a null parent.");
            }
            checkNullParents(childNode);
        }
    }
    
    @Override
    public final synchronized void validate() throws InvalidNodeException {
        // Validation runs with the optimized flag set; the finally block restores it to false only
        // if it was false on entry, even when a check throws.
        boolean wasOptmized = isOptimized();
        if (!wasOptmized) {
            super.setOptimized(true);
        }
        try {
            super.validate();
            // Invalid until both checks pass; the model is set valid again only when it reaches
            // the end of the try block.
            setValid(false);

            // 1) valida a exclusividade dos nomes de persistência 
            HashSet<String> persistenceNameSet = new HashSet<String>();
            // Elements are added before Subsets, so a clash is reported on whichever node comes
            // later. Example: an Element and a Subset both named X are reported on the Subset.
            // HashSet also accepts null, so two null persistence names clash as well.
            List<PersistableNode> persistableNodes = new ArrayList<PersistableNode>();
            persistableNodes.addAll(nodeRegistry.getNodes(Element.class));
            persistableNodes.addAll(nodeRegistry.getNodes(Subset.class));
            for (PersistableNode node : persistableNodes) {
                if (persistenceNameSet.contains(node.getPersistenceName())) {
                    throw new InvalidNodeException(node,
                            "O item '" + node.getName() + "' possui um '"
                            + node.getProperties().getById("persistenceName").getName() 
                            + "' igual a '" + node.getPersistenceName() + "' que já está sendo utilizado por outro item.");
                }
                persistenceNameSet.add(node.getPersistenceName());
            }
            // 2) valida se algum nó possui o parent nulo
            checkNullParents(this);
            setValid(true);

            error = null;
            
        } catch (InvalidNodeException ex) {
            // Only InvalidNodeException is recorded here before it is rethrown; a successful run
            // resets error to null.
            error = ex;
            throw error;
        
        } finally {
            if (!wasOptmized) {
                super.setOptimized(false);
            }
        }
    }
    
    public InvalidNodeException getError() {
        return error;
    }

    @Override
    protected void broadcastChange(NodeEvent e) {
        // Registra ou remove do registro o nó e seus descendentes
        if (nodeRegistry != null) {
            // The subtree is registered or unregistered before fireNodeChanged, so listeners
            // already see the updated registry.
            if (e.getType() == NodeEvent.NodeEventType.NODE_ADDED) {
                registerNodeAndDescendents(e.getNode());

            } else if (e.getType() == NodeEvent.NodeEventType.NODE_REMOVED) {
                unregisterNodeAndDescendents(e.getNode());
            }
        }
        fireNodeChanged(e);
    }
    
    /**
     * Recurses through all descendants because an added subtree arrives as a single event for its
     * root.
     */
    private void registerNodeAndDescendents(Node node) {
        nodeRegistry.register(node);
        for (int i = 0; i < node.getChildren().getCount(); i++) {
            registerNodeAndDescendents(node.getChildren().get(i));
        }
    }
    
    private void unregisterNodeAndDescendents(Node node) {
        nodeRegistry.unregister(node);
        for (int i = 0; i < node.getChildren().getCount(); i++) {
            unregisterNodeAndDescendents(node.getChildren().get(i));
        }
    }
    
    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // Only the exact string ModelStatus.ONLINE yields TRUE; any other status value yields
        // FALSE, and all other property ids go to the superclass.
        if (propertyId.equals("status")) {
            if (propertyValue.equals("ModelStatus.ONLINE")) { 
                upgradedOnlineStatus = Boolean.TRUE;
            } else {
                upgradedOnlineStatus = Boolean.FALSE;
            }
        } else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
    
    @Override
    protected Node upgradeChildNode(Node childNode) {
        if (childNode instanceof Configuration) {
            // A Configuration child is replaced by the first storage it holds.
            return ((Configuration) childNode).getStorages().getFirst();
        }
        return super.upgradeChildNode(childNode);
    }
    
    /**
     * Changes only the children list: the old storage is removed first, then the new one is added,
     * and null simply detaches. This method does not assign the storage field itself.
     */
    public void setStorage(Storage storage) {
        if (this.storage != null) {
            getChildren().remove(this.storage);
        }
        if (storage != null) {
            getChildren().add(storage);
        }
    }

    /**
     * Acts only on internal storage. For a JdbcStorage it first removes the linked JDBC connection
     * from connections by id, then detaches the storage; non-internal storage is left in place.
     */
    public void clearStorage() {
        if (storage != null && storage.isInternal()) {
            if (storage instanceof JdbcStorage) {
                JdbcConnection jdbcConnection = ((JdbcStorage) storage).getJdbcConnection();
                getConnections().getJdbcConnections().removeById(jdbcConnection.getId());
            }
            setStorage(null);
        }
    }

}
