/*
 * Exposes the current row of a JDBC ResultSet as read-only Data. next advances the cursor and
 * counts rows, getFieldValue reads the column named after the field, and every mutator throws
 * UnsupportedOperationException.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.runtime.AbstractData;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.connection.jdbc.SqlValueUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcData extends AbstractData implements Data {

	/**
	 * This is the key value: 0 before the first successful next, then the 1-based number of the
	 * current row. For example, it is 3 after three successful next calls.
	 */
	private int row;
	private ResultSet resultSet;
	
	public JdbcData(ResultSet resultSet) {
		
		super();
		this.resultSet = resultSet;
		row = 0;
	}

	@Override
	public void clear() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() {
		try {
			resultSet.close();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na liberação dos recursos de dados.", ex);
		}
	}

	@Override
	public Object getFieldValue(Field field) {

		try {
			
			// Values are read by column name, so the field name must match a column label in the
			// query; the field type is passed along for the read.
			return SqlValueUtil.getResultSetValue(resultSet,field.getName(),field.getFieldType());
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na leitura do valor do campo.", ex);
		}
	}

	@Override
	public boolean hasFieldValue(Field field) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void setFieldValue(Field field, Object value) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setKeyValue(Object keyValue) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object getKeyValue() {
		return row;
	}
	
	/**
	 * This method is package-private, so only the input processor in this package moves the
	 * cursor. The counter is not advanced once the result set is exhausted.
	 */
	boolean next() {
		
		try {
			boolean hasNext = resultSet.next();
			if (hasNext) {
				row++;
			}
			return hasNext;
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na leitura do próximo registro de dados.", ex);
		}
	}
	
}
