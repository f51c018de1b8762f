package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;

import java.util.Collection;
import java.util.List;

// TODO Como alterar os sql para passar a utilizar views?
// utilizar nomes ñ qualificados
//TODO Como alterar os sql para passar a utilizar views separadas por camada?
//criar classes diferentes para a estrategia de uma tabela para camadas dentro da mesma base e a estrategia
//de tabelas separadas para camadas em banco diferentes
public interface SqlBuilder {

	/**
	 * @return conjunto de scripts para a criação de novos depósitos
	 */
	public InitialSetupSql[] getInitialSetupSqls();
	
	/**
	 * Obtém as instruções Sql para a execução da  consulta de elementos.
	 * 
	 * @param elementTable tabela de objetos para seleção
	 * @param preSelectElementFields conjunto de modelos dos campos que serão usado para um pré select, que serve para otimizar outros selects feitos a partir da instrução
	 *  sql gerada 
	 * @param selectElementFields conjunto de modelos dos campos que serão exibidos no resultado da consulta
	 * @param subsetTable tabela de subconjuntos referenciado ou null, caso não seja referenciado um subconjunto 
	 * @param elementKeyValues conjunto de valores de pk dos objetos que serão filtrados, se algum. Se estiver faltando, não será feito o filtro pelas pks
	 * @param ignoreLayerSelection publicador solicita que os dados sejam obtidos sem filtro por camada.
	 * @return instruções sql de seleção, que possuem instruções sql separadas para cada grupo 
	 *    (tabela composta e/ou referência a subconjunto).
	 */
	public SelectSql getSelectElementsSql(JdbcElementTable elementTable, List<? extends ElementField> preSelectElementFields, List<? extends ElementField> selectElementFields, JdbcSubsetTable subsetTable, Collection<Object> elementKeyValues, boolean ignoreLayerSelection);
	
	/**
	 * Obtém as instruções se para a execução da consulta de um elemento.
	 * 
	 * @param elementTable tabela do elemento
	 * @param selectElementFields conjunto de modelos dos campos que serão exibidos no resultado da consulta
	 * @return instruções sql de seleção, que possuem instruções sql separadas para cada grupo 
	 *    (tabela composta e/ou referência a subconjunto).
	 */	
	public SelectSql getSelectElementSql(JdbcElementTable elementTable, List<? extends ElementField> selectElementFields);
	
	/**
	 * Obtém a instrução de execução do INSERT de um conjunto de itens de uma tabela.
	 */
	public String getInsertSql(JdbcTable table, List<JdbcColumn> columns);
	
	/**
	 * Obtém a instrução de execução do INSERT de um conjunto de itens de uma tabela, 
	 * utilizando o auto incremento e retornando o último valor do campo.
	 */
	public String getInsertAutoPkSql(JdbcTable table, List<JdbcColumn> columns);

	/**
	 * Obtém a instrução de execução do UPDATE de um registro dada uma PK.
	 * 
	 * @param table tabela a ser realizada a atualização
	 * @param columns conjunto de colunas que serão atualizadas
	 * @return instrução sql de atualização
	 */
	public String getUpdateSql(JdbcTable table, List<JdbcColumn> columns);
	
	/**
	 * Obtém a instrução de execução do UPDATE de um conjunto de registros.
	 * 
	 * @param table jdbcTable a ser realizada a atualização
	 * @param columns conjunto de colunas que serão atualizadas
	 * @param includeKeyColumns força que a atualização seja feita incluindo as colunas de PK e FK
	 * @return instrução sql de atualização
	 */
	public String getUpdateAllSql(JdbcTable table, List<JdbcColumn> columns, boolean includeKeyColumns);
	
	/**
	 * Obtém a instrução de execução do SELECT do último valor armazenado no campo de PK, i.e., 
	 * no último INSERT.
	 * 
	 * @param table tabela que terá o valor obtido
	 * @param columns conjunto de colunas que formam a PK
	 * @return instrução sql de recuperação do valor do último campo autoincremento incluido
	 */
	public String getObtainPkValueSql(JdbcTable table, List<JdbcColumn> columns);
	
	/**
	 * Obtém a instrução sql para saber se a tabela possui pelo menos uma linha de 
	 * registro de dados.
	 * 
	 * @param table em processamento
	 * @return select para verificar se há ao menos um item na tabela. 
	 */
	public String getHasPkValueSql(JdbcTable table);

	/**
	 * Obtém a instrução Sql para criação da tabela.
	 * 
	 * @param table tabela em modelagem para criação
	 * @return sql de criação da tabela.
	 */
	public String getCreateTableSql(JdbcTable table);

	/**
	 * Obtém a instrução Sql para remoção da tabela.
	 * 
	 * @param table tabela em modelagem para remoção
	 * @return sql da remoção da tabela.
	 */
	public String getDropTableSql(JdbcTable table);
	
	/**
	 * Obtém a instrução sQL para renomear a tabela.
	 * @param table tabela que sofrerá a alteração (a tabela de referência esta sem nomemclatura de servidor)
	 * @param newTableName novo nome para a tabela, previamente convertida e sem nomenclatura de servidor 
	 * @return sql para alteração da tabela 
	 */
	public String getRenameTableSql(JdbcTable table, String newTableName);

	/**
	 * Obtém a instrução Sql para adição de coluna na tabela.
	 * 
	 * @param table tabela em alteração
	 * @param column coluna a ser incluida
	 * @return sql de inclusão da coluna.
	 */
	public String getAddTableColumnSql(JdbcTable table, JdbcColumn column);

	/**
	 * gera instrução Sql para renomear a coluna de uma tabela
	 * 
	 * @param table tabela que terá um campo alterado
	 * @param column coluna a ser renomeada
	 * @param newColumnName novo nome para a coluna, previamente convertida corretamente
	 * @return sql para alteração da tabela
	 */
	public String getRenameTableColumnSql(JdbcTable table, JdbcColumn column, String newColumnName);

	/**
	 * gera instrução sql para alterar o tipo de uma coluna da tabela
	 * @param table tabela que terá um campo alterado
	 * @param column coluna a ser alterada
	 * @param newColumnType novo tipo para a coluna
	 * @param newColumnSize novo tamanho para a coluna
	 */
	public String getAlterTableColumnTypeSql(JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize);

	/**
	 * gera instrução sql para alterar se uma coluna é não nula
	 * @param table tabela que sofrerá a alteração da coluna
	 * @param column coluna a ser alterada
	 * @param newColumnKey novo valor para informar se é ou não chave
	 * @return script de alteração
	 */
	public String getAlterTableColumnNullableSql(JdbcTable table, JdbcColumn column, boolean newColumnKey);

	/**
	 * obtém a instrução para remoção de uma coluna de uma tabela
	 * @param table tabela que sofrerá a alteração 
	 * @param columnName nome da coluna
	 * @return comando para remoção de uma coluna de uma tabela
	 */
	public String getDropTableColumnSql(JdbcTable table, String columnName);

	/**
	 * Obtém a instrução para criação do índice indicado
	 * @param table tabela que deverá gerar o índice
	 * @param indexName nome lógico do índice
	 * @param fields campos que serão protegidos pelo índice
	 * @param unique se é único valor ou não
	 * @return instrução de criação
	 */
	public String getCreateIndexSql(JdbcTable table, String indexName, List<JdbcColumn> fields, boolean unique);

	/**
	 * remove um indice de uma tabela
	 * @param table tabela que possui o indice a ser removido
	 * @param indexName nome lógico do índice
	 * @return instrução sql para remoção do comando
	 */
	public String getDropIndexSql(JdbcTable table, String indexName);

	/**
	 * Obtém a instrução Sql para remoção em uma tabela indicada pela PK indicada.
	 * @param table tabela/objeto que terá o item removido
	 * @return sql de remoção de um registro de uma tabela
	 */
	public String getDeleteSql(JdbcTable table);

	/**
	 * Obtém a instrução Sql para remoção completa de uma tabela.
	 * 
	 * @param table tabela/objeto que terá o item removido
	 * @return sql de remoção de um registro de uma tabela
	 */
	public String getDeleteAllSql(JdbcTable table);

	/**
	 * Obtém a instrução Sql para obtenção da data/hora atual do servidor.
	 */
	public String getObtainCurrentDateTimeSql();	
	
	/**
	 * Obtém a instrução Sql para verificar se existe o valor de uma coluna em qualquer registro da tabela.
	 * 
	 * @param table tabela que terá o item pesquisado
	 * @param column coluna a ser verificada
	 * @return sql a ser executado para verificar a existência de um dado em um registro da tabela.
	 */
	public String getColumnValueExistsSql(JdbcTable table, JdbcColumn column);	
	
	/**
	 * @return script para criação da tabela temporária que contem as chaves dos elementos que serão utilizados
	 * 	na publicação, usada para melhorar a performance dos updates e dos drops 
	 */
	public String getCreateTempPkTableSql();

	/**
	 * @return script para remoção de todos os registros da tabela temporária que contem as chaves dos elementos
	 * 	que serão utilizados na publicação, usada para melhorar a performance dos updates e dos drops
	 */
	public String getDeleteAllTempPkTableSql();

	/**
	 * @return script para inserção de um valor de PK
	 */
	public String getInsertTempPkValueSql();
	
	/**
	 * obtém script para remover os pks da tabela temporária relacionados a outra tabela
	 * @param table tabela a terem os campos de PK referenciados
	 * @param pkColumn coluna de PK de referência dentro do objeto
	 * @return comando para remover os pks referenciados de outra tabela dentro tabela temporária de pks
	 */
	public String getRemoveReferencedPksFromTempPkTableSql(JdbcTable table, JdbcColumn pkColumn);
	
	/**
	 * obtém script para deletar todos os campos da tabela que estiverem na tabela de campos de pks
	 * @param table tabela que terá a exclusão dos ítens correspondentes ao campo da tabela de pks
	 * @return comando para remover valores da tabela que estiverem na tabela de pks
	 */
	public abstract String getRemoveElementsBasedOnTempPkTableSql(JdbcTable table);
	
	/**
	 * obtém script para remoção de constraint por nome
	 * @param table tabela na qual a constraint será removida
	 * @param constraintName nome da constraint a ser removida
	 * @return script SQL para remoção da constraint
	 */
	public String getDropConstraintSql(JdbcTable table, String constraintName);
	
	/**
	 * Obtém a instrução Sql para criação da chave primária da tabela.
	 * @param table tabela em modelagem para criação da chave
	 * @return script para criação do pk
	 */
	public String getAddPkConstraintSql(JdbcTable table);
	
	
	/**
	 * converte um nome de tabela ou campo para o "case" desejado, para evitar problemas de diferença de "case" em certos SGBD
	 * @param value nome a ser convertido
	 * @return nome no "case" padrão, se houver conveniência 
	 */
	public String convertColumnToDefaultCase(String value);

}
