package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.Identifiable;

/**
 * Campos do elemento fonte que são candidatos a serem campos de entrada do fluxo de dados.
 */
class InputFieldCandidate extends AbstractNoListenerIdentifiable implements Identifiable  {

	// Identificador
	private String id;

	// Campo fonte
	private ElementField sourceField;

	// Indica se o campo está habilitado
	private boolean enabled;

	// Identificador do campo de entrada
	private String inputFieldId;
	
	/**
	 * Construtor.
	 * @param sourceField A campo do elemento fonte de dados de entrada.
	 */
	public InputFieldCandidate(ElementField sourceField) {
		
		// Identificador do campo é o mesmo da fonte de dados
		id = sourceField.getId();
		
		// Campo fonte
		this.sourceField = sourceField;
		
		// The field is not enabled
		enabled = false;
		
		// Nenhum campo entrada associado
		inputFieldId = null;
	}

	/**
	 * Construtor.
	 * Utilizado para identificar um campo de entrada sem campo fonte.
	 * @param fieldId O identificador a ser utilizado como comparação.
	 */
	public InputFieldCandidate(String fieldId) {
		
		// Utiliza o identifiavor como comparação
		id = fieldId;
		
		// Não tem campo fonte
		sourceField = null;
		
		// The field is not enabled
		enabled = false;
		
		// Nenhum campo entrada associado
		inputFieldId = null;
	}

	/**
	 * Identificador do objeto.
	 * @return O identificador do objeto.
	 */	
	@Override
	public String getId() {
		
		// This is the source field id, or the bare id given to the second constructor. It is the
		// value candidates are matched by.
		return id;
	}

	/**
	 * Campo do elemento fonte de dados de entrada.
	 * @return O campo do elemento fonte de dados de entrada.
	 */	
	public ElementField getSourceField() {
	
		// This is null for candidates built from a bare id, so callers must check it before use.
		return sourceField;
	}

	/**
	 * TRUE se o campo foi usado para definir um campo de entrada do fluxo de dados.
	 * @return TRUE se o campo foi usado para definir um campo de entrada do fluxo de dados.
	 */	
	public boolean isEnabled() {
	
		// Habilitado, se o identificador do campo de entrada foi definido
		return inputFieldId != null;
	}

	/**
	 * Identificador do campo de entrada utilizando para definir um campo de entrada do fluxo de dados.
	 * @return O identificador do campo de entrada utilizando para definir um campo de entrada do fluxo de dados.
	 * Retorna NULO se o item não foi utilizado na definição da entrada de dados do fluxo.
	 */		
	public String getInputFieldId() {

		// Null means no input field uses this source field. isEnabled is derived only from this
		// value.
		return inputFieldId;
	}

	/**
	 * Define o identificador do campo de entrada utilizando para definir um campo de entrada do fluxo de dados.
	 * @param inputFieldId O identificador do campo de entrada utilizado para definir um campo de entrada do fluxo de dados.
	 */	
	public void setInputFieldId(String inputFieldId) {

		// A non-null id makes isEnabled return true, and null makes it return false. There is no
		// separate switch to keep in step.
		this.inputFieldId = inputFieldId;
	}	
}
