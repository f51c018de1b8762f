/*
 * Marks a Node that carries a persistence name with a getter and setter; the constant holds the
 * string "persistenceName".
 */
package com.jalvelio.platform.core.node;

/**
 * A classe {@code PersistableNode} representa objetos {@link Node} que podem ser persistidos.
 * 
 *
 */
public interface PersistableNode extends Node {

	// ---------------------------------------------------------------------------------------------
	// Constantes.
	// ---------------------------------------------------------------------------------------------

	final String PROP_PERSISTENCE_NAME = "persistenceName";

	// ---------------------------------------------------------------------------------------------
	// Métodos gerais.
	// ---------------------------------------------------------------------------------------------

	String getPersistenceName();
	/**
	 * NodeUtil.getNodeByPersistenceName compares against getPersistenceName, exactly or
	 * lower-cased, and returns the first match in list order, so a duplicate name hides later
	 * nodes.
	 */
	void setPersistenceName(String persistenceName);

	// ---------------------------------------------------------------------------------------------
}
