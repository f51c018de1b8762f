/*
 * Runs a parameterized lookup for each previous-step record. prepareSqlQuery turns each {{name}}
 * placeholder from the step's parameter list into a JDBC "?". executeSqlQuery prepares that SQL
 * once on the parent's connection and binds each parameter from the previous-step field of the
 * same name, compared case-insensitively. endDataInput closes the prepared statement before the
 * parent releases its own resources.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataSearch;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcConnectionManager;
import com.jalvelio.platform.runtime.connection.jdbc.JdbcException;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "JdbcDataSearch", type = "Manager")
public class JdbcDataSearchProcessor extends JdbcDataInputProcessor<JdbcDataSearch> {

	private static final Logger logger = Logger.getLogger(JdbcDataSearchProcessor.class.getName());
	
	private PreparedStatement preparedStatement = null;

	@Override
	protected String prepareSqlQuery(Data previousData) {
		
		String sql = getDataStep().getSqlQuery();
		
		// Cada {{X}}, entre aspas simples ou não, vira um parâmetro do comando SQL
		for (String sqlFieldName : getDataStep().getSqlQueryParameters()) {
		
			// The quoted form is replaced first so no quotes are left around the marker; for a
			// parameter ID, "WHERE id = '{{ID}}'" becomes "WHERE id = ?".
			sql = sql.replace("'{{" + sqlFieldName + "}}'", "?").replace("{{" + sqlFieldName + "}}", "?");
		}
		return sql;
	}
	
	@Override
	protected ResultSet executeSqlQuery(JdbcConnectionManager jdbcConnectionManager, Statement statement, String sql, Data previousData) throws SQLException, JdbcException {
		
		if (preparedStatement == null) {
			// Prepared only on the first call and reused afterwards, on the same connection as the
			// parent's statement, since the SQL depends only on the step's configuration.
			preparedStatement = jdbcConnectionManager.getNewSqlPreparedStatement(statement.getConnection(), sql, JdbcConnectionManager.JdbcOperationType.SELECT_FORWARD_READ_ONLY);
		}
		
		// Os valores do registro anterior são passados na ordem dos parâmetros no comando SQL
		int parameterIndex = 1;
		for (String sqlFieldName : getDataStep().getSqlQueryParameters()) {
		
			// The first field whose name matches is bound; if none matches, nothing is bound at
			// that position, but parameterIndex still advances so later parameters keep their
			// places.
			for (Field f : getDataStep().getPreviousStepFields()) {
				
				if (f.getName().equalsIgnoreCase(sqlFieldName)) {
				
					Object value = previousData.getFieldValue(f);
					jdbcConnectionManager.setStatementParameterValue(preparedStatement, parameterIndex, f.getFieldType(), value);
					break;
				}
			}
			parameterIndex++;
		}
		return preparedStatement.executeQuery();
	}
	
	@Override
	protected void endDataInput() {
		
		try {
			// Closed before super.endDataInput() so it is released before the connection it was
			// created on.
			if (preparedStatement != null) {
				
				preparedStatement.close();
				preparedStatement = null;
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE,ex.getMessage(),ex);
		}
		super.endDataInput();
	}
}
