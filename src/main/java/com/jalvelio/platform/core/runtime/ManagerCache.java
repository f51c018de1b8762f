package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Node;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The ManagerCache class stores the loaded {@link Manager} instances for a
 * specified {@link Node}.
 */
public class ManagerCache<T extends Manager> {

	/**
	 * Keyed by node, so lookups follow Node's equals and hashCode. Insertion order is kept.
	 */
	private LinkedHashMap<Node, T> managers;
	private String runtimeType;
	
	/**
	 * Constructor.
	 */
	public ManagerCache() {
		this(Manager.COMPANION_TYPE_MANAGER);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param runtimeType
	 *            The companion type of the managers. Useful to distinguish
	 *            different types of managers.
	 */
	public ManagerCache(String runtimeType) {
		this.managers = new LinkedHashMap<>();
		this.runtimeType = runtimeType;
	}
	
	/**
	 * Read a cached manager for a specified node. If it is not in
	 * cache, this method creates a new instance to the cache and returns it.
	 */
	public synchronized T getInstance(Node node) {
		
		// Synchronized, so concurrent callers asking for the same node get a single manager.
		T manager = managers.get(node);
		
		if (manager == null) {
			
			// Creation failures propagate as RuntimeException, and nothing is cached for that
			// node.
			manager = ManagerFactory.newInstance(node, this.runtimeType);
			managers.put(node, manager);
			
		}
		
		return manager;
	}
	
	/**
	 * Clear all cached instances.
	 */
	public synchronized void clear() {
		this.managers.clear();
	}
	
	/**
	 * Get all loaded {@link Manager} instances.
	 */
	public Collection<T> getLoadedManagers() {
		// A live, read-only view that is not synchronized. It reflects later additions and
		// clear().
		return Collections.unmodifiableCollection(managers.values());
	}
	
}
