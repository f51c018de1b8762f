/*
 * Runs the step's SQL exactly as written and ignores the previous record, so every load runs the
 * same query.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataRead;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "JdbcDataRead", type = "Manager")
public class JdbcDataReadProcessor extends JdbcDataInputProcessor<JdbcDataRead> {

	@Override
	protected String prepareSqlQuery(Data previousData) {
		
		return getDataStep().getSqlQuery();
	}
}
