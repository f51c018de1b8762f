package com.jalvelio.platform.core.node;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Conjunto de informações sobre a classe de Nodes.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NodeSpecification {

	/**
	 * Retorna o nome padrão do nó.
	 * 
	 * @return o nome padrão do nó.
	 */
	String name() default "";

	// Default small icon path, empty when unset. The annotation is kept at runtime, so it can be
	// read by reflection from a node class.
	String defaultSmallIconPath() default "";

	/**
	 * Tipos de filhos aceitos.
	 * 
	 * @return filhos aceitos
	 */
	Child[] children() default {};

	/**
	 * Recebe uma string que indica as tags para buscar com maior prioridade quando fazermos uma
	 * pesquisa avançada.
	 * 
	 * @return as tags de busca.
	 */
	String tags() default "";
}
