package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;

/**
 * Abstract class for managers. Implementations of the
 * {@link com.jalvelio.platform.core.runtime.Manager} interface could extend this class to implement a
 * manager.
 */
public abstract class AbstractManager<T extends Node> 
		extends AbstractNoListenerIdentifiable 
		implements Manager<T> {
	
	private String id;
	private T node;

	public AbstractManager() {
		
		// The id stays empty until a node is set. It then takes the node's id once and is never
		// refreshed.
		this.id = "";
		this.node = null;
		
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public T getNode() {
		return node;
	}

	@Override
	public void setNode(T node) {
		
		if (node == null) {
			throw new IllegalArgumentException("The node cannot be null.");
		}
		
		// The node can be set only once per manager.
		if (this.node != null) {
			throw new IllegalStateException("The node was already defined.");
		}
		
		this.node = node;
		this.id = node.getId();
		
	}
	
}
