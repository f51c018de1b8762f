package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.classfactory.ClassFactory;

/**
 * Factory of {@link Manager} instances. This class creates the manager object
 * from a node using the class factory.
 */
public class ManagerFactory {

	private ManagerFactory() {
	}

	/**
	 * Create a new instance of a {@link Manager} associated with the specified
	 * {@link Node}.
	 *
	 * @param node
	 *            The node to be associated with the new manager.
	 * @return A new instance of a manager.
	 * 
	 * @throws NullPointerException
	 *             If the node is null.
	 * @throws RuntimeException
	 *             If the node do not have a manager associated (on class id).
	 * @throws RuntimeException
	 *             If there were an error while creating the new instance.
	 */
	public static <T extends Manager> T newInstance(Node node) 
	throws RuntimeException {
		// Uses the default "Manager" companion type.
		return newInstance(node, Manager.COMPANION_TYPE_MANAGER);
	}
	
	public static <T extends Manager> T newInstance(Node node, String runtimeType) 
	throws RuntimeException {
		
		// Checked before the try block, so a null node is not wrapped and is reported as is.
		if (node == null) {
			throw new NullPointerException("Node cannot be null");
		}
		
    	// Any failure is wrapped with the node name. This includes a missing companion class, a
    	// class that is not a Manager, and setNode rejecting the node.
    	try {

    		// Cria o gerente do nó específico
    		T manager = (T) ClassFactory.newCompanionInstance(node.getClass(), runtimeType);
			
    		// The manager is bound here, exactly once. Managers based on AbstractManager would
    		// throw if it were set again.
    		manager.setNode(node);
    		
    		return manager;
    		
    	} catch (Exception ex) {
    		
    		throw new RuntimeException("Error loading manager for node '" 
    				+ node.getName()
    				+ "'.", ex);
    	}
    	
	}
	
}
