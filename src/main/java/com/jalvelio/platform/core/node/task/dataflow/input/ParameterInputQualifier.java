package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.resource.CoreBundle;

/**
 * <p>
 * Enumeração relativa aos possíveis qualificadores das variáveis usadas como parâmetro em campos de entrada com referência 
 * a campos de mapeamento definidos nestas mesmas tarefas (campos de entrada).
 * </p>
 * 
 */
@Deprecated
public enum ParameterInputQualifier {

	/**
	 * Indica que as variáveis de dados atualmente definidas no conjunto de variáveis de dados relativo à instância de execução.
	 */
	PARAMETERS {

		/**
		 * Texto que representa esta enumeração em interfaces gráficas com o usuário.
		 */
		private final String text = CoreBundle.getString("ParameterInputQualifier.PARAMETERS");

		// The label is read from CoreBundle once, when the constant is created, and returned
		// unchanged afterwards.
		public String toString() {
			return text;
		}

	};

}
