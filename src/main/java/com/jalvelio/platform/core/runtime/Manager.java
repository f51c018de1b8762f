package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Identifiable;

/**
 * A interface for classes that manage a {@link Node} at runtime.
 */
public interface Manager<T extends Node> extends Identifiable {

	/**
	 * The default companion type that ManagerFactory and ManagerCache use to find the manager
	 * class of a node.
	 */
	final static String COMPANION_TYPE_MANAGER = "Manager";
	
	void setNode(T node);

	T getNode();
	
}
