package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.element.ElementField;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe de armazenamento das informações necessárias para a seleção dos valores dos campos de um ou mais registros
 * da tabela de elementos relacionada e dos subconjuntos.
 *
 */
public class SelectSql {
	//instrução sql de select
	private String sql = null;
	
	//instruções sql a executar antes da instrução sql
	private String[] setupSqls = null;

	//armazena uma informação de label que descreve um campo para o identificador de coluna no select
	private Map<ElementField, String> columnNames = new HashMap<>();
	
	//informa se é necessário algum preparo para poder obter os registros de resultado da select
	private boolean preparationNeeded = false;

	//registros a serem pré-selecionados
	private Collection<Object> keyValuesToSelect = null;

	/**
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}
	
	/**
	 * @param sql the sql to set
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}
	
	/**
	 * @return the setupSqls
	 */
	public String[] getSetupSqls() {
		// Null until set. These run before getSql.
		return setupSqls;
	}

	/**
	 * @param setupSqls the setupSqls to set
	 */
	public void setSetupSql(String[] setupSqls) {
		this.setupSqls = setupSqls;
	}

	/**
	 * @return the columnNames
	 */
	public Map<ElementField, String> getColumnNames() {
		// Never null. This returns the live map, and callers fill it directly because there is no
		// setter.
		return columnNames;
	}

	/**
	 * @return the preparationNeeded
	 */
	public boolean isPreparationNeeded() {
		return preparationNeeded;
	}
	
	/**
	 * @param preparationNeeded the preparationNeeded to set
	 */
	public void setPreparationNeeded(boolean preparationNeeded) {
		this.preparationNeeded = preparationNeeded;
	}

	/**
	 * atribuindo valores aos registros a serem pré-selecionados
	 */
	public void setKeyValuesToSelect(Collection<Object> keyValuesToSelect) {
		// Keeps the given reference. The field stays null until this is called.
		this.keyValuesToSelect = keyValuesToSelect;
	}

	/**
	 * @return registros a serem pré-selecionados
	 */
	public Collection<Object> getKeyValuesToSelect() {
		return keyValuesToSelect;
	}
}
