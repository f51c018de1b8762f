/*
 * Builds one query per previous record by replacing {{name}} placeholders in the step's SQL with
 * that record's field values.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataSearch;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "JdbcDataSearch", type = "Manager")
public class JdbcDataSearchProcessor extends JdbcDataInputProcessor<JdbcDataSearch> {

	@Override
	protected String prepareSqlQuery(Data previousData) {
		
		String sql = getDataStep().getSqlQuery();
		
		for (String sqlFieldName : getDataStep().getSqlQueryParameters()) {
		
			for (Field f : getDataStep().getPreviousStepFields()) {
				
				// Parameter and field names match case-insensitively, but the placeholder text
				// must be spelled exactly like the parameter. A parameter with no matching field
				// leaves its placeholder in the SQL, and a null value is inserted as the text
				// null. Quote doubling turns O'Brien into O''Brien.
				if (f.getName().equalsIgnoreCase(sqlFieldName)) {
				
					Object value = previousData.getFieldValue(f);
					// aspas simples duplicadas para não encerrar literais SQL
					sql = sql.replace("{{" + sqlFieldName + "}}",String.valueOf(value).replace("'", "''"));
				}
			}
		}
		return sql;
	}
}
