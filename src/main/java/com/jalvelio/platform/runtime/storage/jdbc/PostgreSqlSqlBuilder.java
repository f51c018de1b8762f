package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.runtime.storage.UnsupportedTypeConversionException;

/** Gerador de comandos SQL para PostgreSQL. */
public class PostgreSqlSqlBuilder extends HighEndDatabaseSqlBuilder implements SqlBuilder
{
	@Override
	public InitialSetupSql[] getInitialSetupSqls() {
		return null;
	}

	/** 
	 * Retorna o nome do tipo da coluna para a banco de dados. 
	 * @param columnType Tipo do campo.
	 * @param columnSize Tamanho do campo, usado apenas no caso de {@link FieldType#STRING}.
	 * @return Retorna o nome do tipo da coluna para a banco de dados. 
	 */
	@Override
	protected String getColumnTypeName(FieldType columnType, int columnSize)
	{
		switch (columnType) {
		case BOOLEAN:
			return "boolean";

		case DATE_TIME:
			return "timestamp with time zone";

		case NUMBER:
			return "double precision";

		case BIGINT:
			return "bigint";

		case SMALLINT:
			return "smallint";

		case STRING:
			return "character varying (" + columnSize + ")";

		case OBJECT:
			return "bigint";

		default:
			throw new RuntimeException("Tipo de campo não suportado no Postgre SQL.");
		}
	}

	/**
	 * Retorna a SQL que verifica se um índice existe.
	 * @param indexName Nome do índice que será verificado a existência.
	 * @param table Tabela que será verificada.
	 * @return Comando SQL para verificar se o índice existe na tabela.
	 */
	@Override
	public String getIndexExistsSql(JdbcTable table, String indexName) {
		// The index name is looked up among relations in the public schema. Any returned row means
		// it exists.
		return String.format("SELECT 1 FROM pg_class c " + 
				"JOIN pg_namespace n ON n.oid = c.relnamespace WHERE c.relname = '%1$s' AND n.nspname = 'public'", indexName);
	}

	/** 
	 * Retorna a SQL que deleta um índice. 
	 * @param indexName Nome do índice que será deletado.
	 * @param table Tabela onde o índice está.
	 * @return Comando SQL para excluir o índice.
	 */
	@Override
	public String getDropIndexSql(JdbcTable table, String indexName) {
		return String.format("DROP INDEX %1$s", indexName);
	}

	/** 
	 * Retorna a SQL para renomear uma tabela.
	 * @param table Tabela que será renomeada.
	 * @param newTableName Novo nome da tabela.
	 * @return Comando SQL para renomear a tabela.
	 */
	@Override
	public String getRenameTableSql(JdbcTable table, String newTableName) {
		return String.format("ALTER TABLE %1$s RENAME TO %2$s", table.getName(), newTableName);
	}

	/** 
	 * Retorna a SQL para renomear uma coluna.
	 * @param table Tabela cuja coluna será renomeada.
	 * @param column Coluna que será renomeada.
	 * @param newColumnName Novo nome da coluna.
	 * @return Comando SQL para renomear a coluna.
	 */
	@Override
	public String getRenameTableColumnSql(JdbcTable table, JdbcColumn column, String newColumnName) {
		return String.format("ALTER TABLE %1$S RENAME COLUMN %2$s TO %3$s", table.getName(), column.getName(), newColumnName);
	}

	/** Gera a SQL para obter a data/hora atual. */
	@Override
	public String getObtainCurrentDateTimeSql() {
		return "SELECT now()";
	}

	/** Nome da função que retorna a data/hora atual. */
	@Override
	protected String getCurrentDateFunctionName() {
		return "now()";
	}

	/** Retorna a DDL com a definição da chave primária. */
	@Override
	protected String getPkColumnDefinition(String pkConstraintName, boolean pkAutoCreated) {
		// With bigserial the database fills the key from a sequence. With bigint the caller must
		// supply it.
		String columnType = pkAutoCreated ? "bigserial" : "bigint";
		return String.format("%1$s CONSTRAINT %2$s PRIMARY KEY", columnType, pkConstraintName);
	}

	/** Retorna o comando SQL para a alteração do tipo de um campo. */
	@Override
	public String getAlterTableColumnTypeSql(JdbcTable table, JdbcColumn column, FieldType newColumnType, int newColumnSize) 
	{
		// Supported pairs return immediately. A DATE_TIME source, and any target a case breaks on,
		// fall through to the tail, which accepts only STRING.
		switch (column.getType()) {
		case BOOLEAN:
			switch (newColumnType) {
			case BIGINT:
			case SMALLINT:
			case OBJECT:
				// Only TRUE becomes 1. Both FALSE and NULL fall into ELSE and become 0.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize)
				+ " USING CASE " + column.getName() + " WHEN TRUE THEN 1 ELSE 0 END";

			case STRING:
				// TRUE becomes '1', while FALSE and NULL become '0'.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) 
				+ " USING CASE " + column.getName() + " WHEN TRUE THEN '1' ELSE '0' END";

			default:
				throw new UnsupportedTypeConversionException(column, newColumnType);
			}

		case DATE_TIME:
			break;

		case NUMBER:
			switch (newColumnType) {
			case NUMBER:
			case BIGINT:
			case SMALLINT:
			case OBJECT:
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) + " USING " 
				+ column.getName() + "::" + getColumnTypeName(newColumnType, newColumnSize);

			case BOOLEAN:
				// Only values equal to 1 become TRUE. A value of 0, 2 or 0.5, and NULL, all become
				// FALSE.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize)
				+ " USING CASE " + column.getName() + " WHEN 1 THEN TRUE ELSE FALSE END";

			case STRING:
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) 
				+ " USING " + column.getName() + "::" + getColumnTypeName(newColumnType, newColumnSize);

			case DATE_TIME:
			default:
				break;
			}
			break;

		case BIGINT:
		case SMALLINT:
		case OBJECT:
			switch (newColumnType) {
			case NUMBER:
			case BIGINT:
			case SMALLINT:
			case STRING:
			case OBJECT:
				// Casting an integer to character varying(n) keeps its decimal digits, so 42
				// becomes '42'.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) + " USING " 
				+ column.getName() + "::" + getColumnTypeName(newColumnType, newColumnSize);

			case BOOLEAN:
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize)
				+ " USING CASE " + column.getName() + " WHEN 1 THEN TRUE ELSE FALSE END";

			case DATE_TIME:
			default:
				break;
			}
			break;

		case STRING: 
			switch (newColumnType) {
			case BIGINT:
			case SMALLINT:
			case OBJECT:
				// The cast fails on any text that is not an integer, and the whole ALTER is then
				// aborted.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) + " USING " 
				+ column.getName() + "::" + getColumnTypeName(newColumnType, newColumnSize);

			case BOOLEAN:
				// Only the exact text '1' becomes TRUE. Values such as 'true', '0' and NULL become
				// FALSE.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize)
				+ " USING CASE " + column.getName() + " WHEN '1' THEN TRUE ELSE FALSE END";

			case NUMBER:
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) 
				+ " USING " + column.getName() + "::" + getColumnTypeName(newColumnType, newColumnSize);

			case STRING:
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize);

			case DATE_TIME:
				// Every existing value must match POSTGRES_DATE_TIME_FORMAT_BR, or the ALTER
				// fails.
				return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) 
				+ " USING to_timestamp(" + column.getName() + ", '" + DatabasesDateTimeFormat.POSTGRES_DATE_TIME_FORMAT_BR + "')";

			default:
				break;
			}
			break;

		case UNDEFINED:
			throw new UnsupportedTypeConversionException(column, newColumnType);

		default:
			throw new UnsupportedTypeConversionException(column, newColumnType);
		}

		// Só a conversão de data/hora para texto chega aqui com um destino válido.
		if ((newColumnType == FieldType.STRING)) {
			return "ALTER TABLE " + table.getName() + " ALTER COLUMN " + column.getName() + " TYPE " + getColumnTypeName(newColumnType, newColumnSize) 
			+ " USING to_char(" + column.getName() + ", '" + DatabasesDateTimeFormat.POSTGRES_DATE_TIME_FORMAT_BR + "')";
		}
		throw new UnsupportedTypeConversionException(column, newColumnType);
	}

	/**
	 * Retorna o comando SQL para a alteração de uma coluna de uma tabela para NULL ou NOT NULL.
	 * @param table Tabela cuja coluna terá o comportamento alterado.
	 * @param column Coluna cujo comportamento será alterado.
	 * @param newColumnKey Novo comportamento da coluna. <code>true</code> para NOT NULL e <code>false</code> para NULL.
	 * @return Comando SQL para realizar a alteração do comportamento da coluna.
	 */
	@Override
	public String getAlterTableColumnNullableSql(JdbcTable table, JdbcColumn column, boolean newColumnKey) {
		StringBuilder strb = new StringBuilder();
		strb.append("ALTER TABLE ");
		strb.append(table.getName());
		strb.append(" ALTER COLUMN ");
		strb.append(column.getName());
		strb.append(" ");
		// SET fails if the column already holds NULLs. DROP lets the column accept NULLs.
		if (newColumnKey) {
			strb.append("SET");
		} else {
			strb.append("DROP");
		}
		strb.append(" NOT NULL");
		return strb.toString();
	}

	/** Retorna o nome da função para obter o próximo valor da pk.*/
	@Override
	protected String getNextPkValueFunctionName(JdbcTable table)
	{
		return null;
	}

	/** 
	 * Retorna o comando SQL para a criação da tabela temporária para armazenar a lista de 
	 * chaves primárias, usada para filtragem dessa forma ao invés de colocar milhares de itens
	 * no IN diretamente.
	 */
	@Override
	public String getCreateTempPkTableSql() {
		// A temporary table belongs to one session and is dropped when the session ends. The
		// primary key rejects inserting the same key twice.
		return "CREATE TEMPORARY TABLE PKS (PK bigint NOT NULL PRIMARY KEY)";
	}

	/** Retorna o comando SQL para deleção de todas as linhas da tabela temporária de pks. */
	@Override
	public String getDeleteAllTempPkTableSql() {
		// TRUNCATE empties the table without scanning rows, as a DELETE would.
		return "TRUNCATE TABLE PKS";
	}

	/** Nome da tabela temporária que conterá a lista de pks para usar com filtro e não milhares de itens no IN. */
	@Override
	protected String getTempPkTableName() {
		return "PKS";
	}

	/** Nome da coluna da tabela temporária de pks que conterá as chaves */
	@Override
	protected String getTempPkColumnName() {
		return "PK";
	}

	/**
	 * Retorna o nome da coluna em minúsculas.
	 */
	@Override
	public String convertColumnToDefaultCase(String columnName) {
		// Null names pass through as null.
		if (columnName != null) {
			return columnName.toLowerCase();
		}
		return null;
	}
}
