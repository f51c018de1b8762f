/*
 * Builds the SQL text for JDBC tables. It covers DDL (tables, columns, indexes and pk
 * constraints), inserts, updates, deletes and element selects. Subclasses supply the
 * dialect-specific pieces through the abstract hooks: the current date function, the pk column
 * definition, column type names, the next pk value function and the temp pk table and column
 * names. The builders join table and column names with "?" placeholders, so callers bind
 * parameters in the order the placeholders appear. The element select climbs each field's defined
 * parent chain, adds aliased left outer joins, and returns a SelectSql that holds the text and
 * maps each field to its column alias. The temp pk table methods work as a group: values are
 * inserted one at a time, then pruned, used to restrict a select, or used to delete rows.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class AbstractSqlBuilder implements SqlBuilder {
		
	public AbstractSqlBuilder() {
	}
	
	protected abstract String getCurrentDateFunctionName();
	protected abstract String getPkColumnDefinition(String pkConstraintName, boolean pkAutoCreated);
	protected abstract String getColumnTypeName(FieldType columnType, int columnSize);
	/**
	 * A null result makes getInsertAutoPkSql leave both the pk column and its value out of the
	 * insert.
	 */
	protected abstract String getNextPkValueFunctionName(JdbcTable table);
	/**
	 * Used with getTempPkColumnName by the key-limited select, the temp pk insert and both
	 * temp-table deletes.
	 */
	protected abstract String getTempPkTableName();
	protected abstract String getTempPkColumnName();
	
	public String getHasPkValueSql(JdbcTable table) {
		// Binds one parameter, the pk value; any returned row means the key is present.
		return "select 1 from " + table.getName() + " where " + table.getPkColumnName() + "=?";
	}

	public String getDropTableColumnSql(JdbcTable table, String columnName) {
		return String.format("alter table %1$s drop column %2$s", table.getName(), columnName);
	}
	
	/**
	 * The pk column always comes first with the dialect definition, then each column in list order
	 * with its dialect type, and key columns get not null. Example: pk ID and key column CODE give
	 * create table T (ID <pk def>,CODE <type> not null).
	 */
	public String getCreateTableSql(JdbcTable table) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ");
		sql.append(table.getName());
		sql.append(" (");

		sql.append(table.getPkColumnName());
		sql.append(" ");
		sql.append(getPkColumnDefinition(table.getPkConstratintName(), table.isPkAutoCreated()));
		
		for (JdbcColumn column : table.getColumns()) {
			sql.append(",");
			sql.append(column.getName());
			sql.append(" ");
			sql.append(getColumnTypeName(column.getType(), column.getSize()));
			if (column.isKey())
				sql.append(" not null");
		}
		
		sql.append(")");
		
		return sql.toString();
	}
	
	public String getCreateIndexSql(JdbcTable table, String indexName, List<JdbcColumn> indexColumns, boolean unique) {
		StringBuilder sql = new StringBuilder();
		sql.append("create ");
		if (unique)
			sql.append("unique ");
		sql.append(" index ");
		sql.append(indexName);
		sql.append(" on ");
		sql.append(table.getName());
		sql.append(" (");
		// The separator is empty for the first column and a comma afterwards, so columns A and B
		// give (A,B) in indexColumns order.
		String strSep = "";
		for (JdbcColumn column : indexColumns) {
			sql.append(strSep);
			sql.append(column.getName());
			strSep = ",";
		}
		sql.append(")");
		return sql.toString();
	}
	
	public String getDropTableSql(JdbcTable table) {
		return "drop table " + table.getName();
	}

	public String getAddTableColumnSql(JdbcTable table, JdbcColumn newColumn) {
		return String.format("alter table %1$s add %2$s %3$s", table.getName(), newColumn.getName(), getColumnTypeName(newColumn.getType(), newColumn.getSize()));
	}
	
	/**
	 * Starts at the field's own parent and skips ancestors typed UNDEFINED. Returns the first
	 * defined ancestor, or null when the chain ends, which callers treat as the field living in
	 * the base table.
	 */
	private ElementField getNonUndefinedParentField(ElementField field) {
		ElementField parentField;
		for (parentField = field.getParentField(); 
				(parentField != null) && (parentField.getFieldType() == FieldType.UNDEFINED); 
				parentField = parentField.getParentField());
		return parentField;
	}
	
	/**
	 * Single-element form: no filters, view or key values, and the where clause binds exactly one
	 * pk value.
	 */
	public SelectSql getSelectElementSql(JdbcElementTable table, List<? extends ElementField> fieldsToSelect) {
		return getSelectElementsSql(table, fieldsToSelect, true, null, null, null, false);
	}
	
	/**
	 * Parameters bind the modification date first when includeFromModificationDate is set, then
	 * one value per filter field in list order.
	 */
	public SelectSql getSelectElementsSql(JdbcElementTable table, List<? extends ElementField> fieldsToSelect, 
			List<? extends ElementField> fieldsToFilter, JdbcSubsetTable view, 
			Collection<Object> keyValuesToLoad, boolean includeFromModificationDate) {
		return getSelectElementsSql(table, fieldsToSelect, false, fieldsToFilter, view, keyValuesToLoad, includeFromModificationDate);
	}
	
	/**
	 * Maps each distinct parent field name to a stable alias, so repeated requests for one parent
	 * build identical join text that hashJoins can deduplicate.
	 */
	private static class TableAliases {
		private Map<String,String> tableAliases = new HashMap<String,String>();
				
		public TableAliases() {
		}
		
		public String get(String name) {
			String alias = this.tableAliases.get(name);
			if (alias == null) {
				// The size is read before the put, so the first name gets T1, the second T2, and
				// so on in first-request order.
				alias = "T"+(this.tableAliases.size()+1);
				this.tableAliases.put(name, alias);
			}
			return alias;
		}
	}
	
	private SelectSql getSelectElementsSql(JdbcElementTable table, Collection<? extends ElementField> fieldsToSelect, 
			boolean singleElement, Collection<? extends ElementField> fieldsToFilter, 
			JdbcSubsetTable view, Collection<Object> keyValuesToLoad, boolean includeFromModificationDate) {
		SelectSql selectSql = new SelectSql();
		if ((keyValuesToLoad != null) && (!keyValuesToLoad.isEmpty()))
			selectSql.setKeyValuesToSelect(keyValuesToLoad);
		
		StringBuilder sql = new StringBuilder();
		
		TableAliases tableAliases = new TableAliases();

		// hashJoins rejects join text already emitted, and orderedJoins keeps the order the joins
		// are written after from.
		HashSet<String> hashJoins = new HashSet<String>();
		ArrayList<String> orderedJoins = new ArrayList<String>();
		
		ElementField childField;
		ElementField parentField;
		
		// Select da chave primária.
		sql.append(String.format("select %1$s.%2$s", table.getName(), table.getPkColumnName()));
		
		// Holds one field's joins before they move to orderedJoins. The view and temp key joins
		// queued here go out with the first selected field's joins, or alone when no field is
		// selected.
		ArrayList<String> currentFieldOrderedJoins = new ArrayList<String>();
		
		// Adiciona join com a view de chaves.
		if (view != null) {
			
			String join = String.format(" join %1$s on (%1$s.%2$s = %3$s.%4$s)", 
					view.getName(), view.getPkColumnName(), table.getName(), table.getPkColumnName());
			if (!hashJoins.contains(join)) {
				hashJoins.add(join);
				// Inserting at the front means the temp key join below ends up ahead of this view
				// join in the queue.
				currentFieldOrderedJoins.add(0, join);
			}
			
		}
		
		// Adiciona join com a tabela temporária de chaves.
		if ((keyValuesToLoad != null) && (!keyValuesToLoad.isEmpty())) {
			
			String join = String.format(" join %1$s on (%1$s.%2$s = %3$s.%4$s)", 
					getTempPkTableName(), getTempPkColumnName(), table.getName(), table.getPkColumnName());
			if (!hashJoins.contains(join)) {
				hashJoins.add(join);
				currentFieldOrderedJoins.add(0, join);
			}
			
		}
	
		// Adiciona os campos selecionados.
		int columnNameIndex = 0;
		for (ElementField field : fieldsToSelect) {
			
			// A field with no defined parent is read straight from the base table by its name;
			// otherwise it is read from the alias of its nearest defined parent.
			String tableAlias = table.getName();
			
			childField = field;
			parentField = getNonUndefinedParentField(childField);
			if (parentField != null) {
				
				tableAlias = tableAliases.get(parentField.getName());

				// Climbs one defined level per pass and adds one join each time. Each join goes to
				// the front of the queue, so the root-most join is written first and every alias
				// is joined before a later join refers to it.
				while (parentField != null) {
					
					String childTableAlias = tableAliases.get(parentField.getName());
					String parentTableAlias = table.getName();
					
					// The join hangs off the base table unless this parent has its own defined
					// parent and is owned by an element other than the table's; then it hangs off
					// that grandparent's alias.
					if ((getNonUndefinedParentField(parentField) != null) && (!parentField.getOwnerElement().equals(table.getElement()))) {
						ElementField parentOfParentField = getNonUndefinedParentField(parentField);
						parentTableAlias = tableAliases.get(parentOfParentField.getName());
					}

					// The joined table stores the child's owning element and is looked up by that
					// element's id.
					JdbcElementTable childTable = table.getJdbcStorageState().getElementTables().getById(childField.getOwnerElement().getId());
					
					// Example: field F with defined parent P, where P sits on base table B with no
					// defined parent above it, gives left outer join <F owner table> T1 on
					// (T1.<pk> = B.<P column>).
					String join = String.format(" left outer join %1$s %2$s on (%2$s.%3$s = %4$s.%5$s)", 
							childTable.getName(), childTableAlias, 
							childTable.getPkColumnName(), 
							parentTableAlias, table.getJdbcStorageState().getFieldColumnName(parentField));
					if (!hashJoins.contains(join)) {
						hashJoins.add(join);
						currentFieldOrderedJoins.add(0, join);
					}
					
					childField = parentField;
					parentField = getNonUndefinedParentField(parentField);
					
				}

			}
			
			// Flushes this field's joins, plus any view or temp key joins still queued, in
			// front-inserted order before the next field starts a fresh queue.
			orderedJoins.addAll(currentFieldOrderedJoins);
			currentFieldOrderedJoins.clear();
			
			// Adiciona o campo ao SELECT.
			columnNameIndex++;
			// Selected columns are aliased c1, c2, ... in fieldsToSelect order, after the pk
			// column that is always selected first.
			String columnNameAlias = "c"+columnNameIndex;
			sql.append(String.format(",%1$s.%2$s as %3$s", tableAlias, table.getJdbcStorageState().getFieldColumnName(field), columnNameAlias));
			
			// Armazena o nome da coluna gerada.
			selectSql.getColumnNames().put(field, columnNameAlias);
			
		}
		
		// Needed when fieldsToSelect is empty, because then the loop never flushes the view and
		// temp key joins.
		orderedJoins.addAll(currentFieldOrderedJoins);
		currentFieldOrderedJoins.clear();
		
		sql.append(" from "); 
		sql.append(table.getName());
		
		for (String join : orderedJoins)
			sql.append(join);
		
		// Counts the conditions written so far, which decides whether the next one is introduced
		// by where or by and.
		int whereIndex = 0;
		
		if (singleElement) {
			sql.append(" where ");
			sql.append(table.getName());
			sql.append(".");
			sql.append(table.getPkColumnName());
			sql.append("=?");
		} else {
			
			if (includeFromModificationDate) {
				// Fails before any condition is written when a date filter is requested on a table
				// without a modification date column.
				if (table.getModificationDateColumn() == null)
					throw new RuntimeException("A fromModificationDate was defined, but the table  '" + table.getName() + "' does not have a modification date column.");
				if (whereIndex == 0)
					sql.append(" where ");
				else
					sql.append(" and ");
				sql.append(table.getName());
				sql.append(".");
				sql.append(table.getModificationDateColumn().getName());
				sql.append(">=?");
				whereIndex++;
			}
			
			if ((fieldsToFilter != null) && (fieldsToFilter.size() > 0)) {
				// where is written once before the loop, and each later filter is prefixed by and
				// whenever an earlier condition exists, including the date one.
				if (whereIndex == 0)
					sql.append(" where ");
				for (ElementField field : fieldsToFilter) {
					if (whereIndex > 0)
						sql.append(" and ");
					parentField = getNonUndefinedParentField(field);
					String tableAlias = table.getName();
					// Uses the same TableAliases as the select loop, so a filter on a parent
					// already joined for a selected field gets that join's alias.
					if (parentField != null)
						tableAlias = tableAliases.get(parentField.getName());
					sql.append(tableAlias);
					sql.append(".");
					sql.append(table.getJdbcStorageState().getFieldColumnName(field));
					sql.append("=?");
					whereIndex++;
				}
			}
			
		}
		
		selectSql.setSql(sql.toString());
		
		return selectSql;
	}

	/**
	 * Column order is: pk, only when the dialect gives a next-value function; then the
	 * modification date, when present; then the columns. The values mirror it, so only the listed
	 * columns are bound, one ? each.
	 */
	public String getInsertAutoPkSql(JdbcTable table, List<JdbcColumn> columns) {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(table.getName());
		sql.append(" (");
		String separator = "";
		
		String nextPkValueFunctionName = getNextPkValueFunctionName(table);
		if (nextPkValueFunctionName != null) {
			sql.append(table.getPkColumnName());
			separator = ",";
		}
		
		if (table.getModificationDateColumn() != null) {
			sql.append(separator);
			sql.append(table.getModificationDateColumn().getName());
			separator = ",";
		}		
		
		for (JdbcColumn column : columns) {
			sql.append(separator);
			sql.append(column.getName());
			separator = ",";
		}
		sql.append(") values (");
		separator = "";
		
		if (nextPkValueFunctionName != null) {
			sql.append(nextPkValueFunctionName);
			separator = ",";
		}
		
		if (table.getModificationDateColumn() != null) {
			sql.append(separator);
			sql.append(getCurrentDateFunctionName());
			separator = ",";
		}		

		for (JdbcColumn column : columns) {
			sql.append(separator);
			sql.append("?");
			separator = ",";
		}
		sql.append(")");
		return sql.toString();
	}	

	/**
	 * Unlike the auto form, the pk is always bound as the first parameter and the modification
	 * date comes from the dialect function. Example: columns A and B with a date column give
	 * insert into T (ID,MOD,A,B) values (?,<now>,?,?).
	 */
	public String getInsertSql(JdbcTable table, List<JdbcColumn> columns) {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(table.getName());
		sql.append(" (");

		sql.append(table.getPkColumnName());
		if (table.getModificationDateColumn() != null) {
			sql.append(",");
			sql.append(table.getModificationDateColumn().getName());
		}
		
		for (JdbcColumn column : columns) {
			sql.append(",");
			sql.append(column.getName());
		}
		
		sql.append(") values (?");
		if (table.getModificationDateColumn() != null) {
			sql.append(",");
			sql.append(getCurrentDateFunctionName());
		}
		
		for (JdbcColumn column : columns)
			sql.append(",?");
		
		sql.append(")");
		
		return sql.toString();
	}

	public String getObtainPkValueSql(JdbcTable table, List<JdbcColumn> keyColumns) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append(table.getPkColumnName());
		sql.append(" from ");
		sql.append(table.getName());
		sql.append(" where ");
		String separator = "";		
		// One condition per key column in list order, joined by and, with values bound in that
		// order.
		for (JdbcColumn column : keyColumns) {
			sql.append(separator);
			sql.append(column.getName());
			sql.append("=?");
			separator = " and ";
		}
		
		return sql.toString();
	}
	
	public String getUpdateSql(JdbcTable table, List<JdbcColumn> columnsToUpdate) {
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append(table.getName());
		sql.append(" set ");
		
		String separator = "";
		
		// The modification date is set by the dialect function, not bound, so the parameters are
		// one per column followed by the pk last.
		if (table.getModificationDateColumn() != null) {
			sql.append(table.getModificationDateColumn().getName());
			sql.append("=");
			sql.append(getCurrentDateFunctionName());
			separator = ",";
		}		
		
		for (JdbcColumn column : columnsToUpdate) {
			// Key columns are rejected here, and the exception stops the text from being built.
			if (column.isKey())
				throw new RuntimeException("The column '" + column.getName() + "' is key and cannot be updated.");
			sql.append(separator);
			sql.append(column.getName());
			sql.append("=?");
			separator = ",";
		}
		
		sql.append(" where ");
		sql.append(table.getPkColumnName());
		sql.append("=?");
		
		return sql.toString();
	}
	
	/**
	 * Updates every row. With includeMaxModificationDate, one extra parameter limits the update to
	 * rows modified strictly before it, so that flag requires the table to have a modification
	 * date column.
	 */
	public String getUpdateAllSql(JdbcTable table, List<JdbcColumn> columnsToUpdate, boolean includeMaxModificationDate) {
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append(table.getName());
		sql.append(" set ");
		
		String separator = "";
		
		if (table.getModificationDateColumn() != null) {
			sql.append(table.getModificationDateColumn().getName());
			sql.append("=");
			sql.append(getCurrentDateFunctionName());
			separator = ",";
		}		
		
		for (JdbcColumn column : columnsToUpdate) {
			if (column.isKey())
				throw new RuntimeException("The column '" + column.getName() + "' is key and cannot be updated.");
			sql.append(separator);
			sql.append(column.getName());
			sql.append("=?");
			separator = ",";
		}
		
		if (includeMaxModificationDate) {
			sql.append(" where ");
			sql.append(table.getModificationDateColumn().getName());
			sql.append("<?");
			
		}
		
		return sql.toString();
	}

	public String getDeleteSql(JdbcTable table) {
		return "delete from " + table.getName() + " where " + table.getPkColumnName() + "=?";
	}

	public String getDeleteAllSql(JdbcTable table) {
		return "truncate table " + table.getName();
	}
	
	public String getInsertTempPkValueSql() {
		// Inserts one temp pk value per execution, relying on the temp table's column order for
		// its single column.
		return "insert into " + getTempPkTableName() + " values(?)";
	}

	/**
	 * Removes temp pk values that some row of table still references through column, leaving only
	 * the keys nothing points to.
	 */
	public String getRemoveReferencedPksFromTempPkTableSql(JdbcTable table, JdbcColumn column) {
		return "delete from " + getTempPkTableName() + 
					" where exists (select 1 from " + table.getName() + " where " + 
					table.getName() + "." + column.getName() + " = " + 
					getTempPkTableName() + "." + getTempPkColumnName() + ")";
	}

	/**
	 * Deletes every row of table whose pk appears in the temp pk table.
	 */
	public String getRemoveElementsBasedOnTempPkTableSql(JdbcTable table) {
		return "delete from " + table.getName() + " where exists (select 1 from " + 
					getTempPkTableName() + " where " + 
					getTempPkTableName() + "." + getTempPkColumnName() + 
					" = " + 
					table.getName() + "." + table.getPkColumnName() + ")";
	}

	public String getColumnValueExistsSql(JdbcTable table, JdbcColumn column) {
		return "select 1 from " + table.getName() + " where " + column.getName() + "=?";
	}
	
	public String getDropConstraintSql(JdbcTable table, String constraintName) {
		return "ALTER TABLE " + table.getName() + " DROP CONSTRAINT " + constraintName;
	}

	public String getAddPkConstraintSql(JdbcTable table) {
		// Reuses the table's constraint name, the same one handed to getPkColumnDefinition when
		// the table is created.
		return "ALTER TABLE " + table.getName() + " ADD CONSTRAINT " + table.getPkConstratintName() + " PRIMARY KEY (" + table.getPkColumnName() + ")";
	}
	
}
