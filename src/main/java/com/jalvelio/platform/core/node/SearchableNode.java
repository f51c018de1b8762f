package com.jalvelio.platform.core.node;

/**
 * Interface comum aos nós do sistema capazes de retornar uma string que contém todas as posições
 * onde a string de consulta foi encontrada.
 *
 */
public interface SearchableNode extends Node {

	/**
	 * Receives the query text as given. Each implementer decides the format of the returned
	 * positions.
	 */
	String searchProperties(String query);
}
