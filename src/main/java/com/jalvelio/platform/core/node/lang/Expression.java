package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.util.ListMap;

/**
 * Expressões são nós que possuem um valor correspondente a um campo.
 * 
 *
 */
public interface Expression extends FieldProviderNode {

	/**
	 * Retorna o tipo do valor do nó.
	 *
	 * @return Tipo do valor do nó.
	 */
	FieldType getResultType();

	/**
	 * Retorna os campos requeridos pela expressão a partir de uma tabela de origem.
	 *
	 * @return Campos requeridos.
	 */
	ListMap<? extends Field> getRequiredFields();

}
