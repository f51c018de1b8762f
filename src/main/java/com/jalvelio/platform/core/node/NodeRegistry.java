package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ListMap;

/**
 * Exporta métodos para acesso a objetos do tipo {@link Node}.
 *
 */
public interface NodeRegistry {

	/**
	 * Retorna o objeto com o ID especificado.
	 * 
	 * @param id o ID do objeto.
	 * @return o objeto com o ID especificado, ou {@code null} se nenhum objeto com
	 *     o ID especificado existir.
	 */
	<T extends Node> T getNode(String id);

	/**
	 * Coleta todos os nós de um tipo específico em uma lista.
	 * 
	 * @param <T> o tipo do nó.
	 * @param nodeClass a classe do nó.
	 * @return a lista contendo todos os nós do tipo específico.
	 */
	<T extends Node> ListMap<T> getNodes(Class<T> nodeClass);

	/**
	 * Retorna o nó global do tipo especificado. Se existem mais de um nó global do tipo
	 * especificado, retorna o primeiro nó encontrado.
	 * 
	 * @param <T> o tipo do nó global.
	 * @param nodeClass a classe do nó global.
	 * @return o nó global do tipo especificado, ou {@code null} se não existir nenhum nó
	 *     global do tipo especificado.
	 */
	<T extends GlobalNode> T getGlobalNode(Class<T> nodeClass);

	/**
	 * Determina se um nó com o ID especificado existe no registro.
	 * 
	 * @param id o ID do nó.
	 * @return {@code true} se e somente se um nó com o ID especificado existe no registro.
	 */
	boolean containsNodeId(String id);
}
