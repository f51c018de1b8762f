/*
 * Builds the processor for a data step through ManagerFactory and gives it the run's context
 * before returning it.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.ManagerFactory;

class DataStepProcessorFactory {

	private DataStepProcessorFactory() {
	}

	public static <T extends DataStepProcessor> T newInstance(DataStep dataStep, DataFlowExecutionContext context) throws RuntimeException {
		try {
			// The cast checks against DataStepProcessor inside the try, so a manager of another
			// type is wrapped like any other failure.
			T dataStepProcessor=(T)ManagerFactory.newInstance(dataStep);
			dataStepProcessor.setContext(context);
			return dataStepProcessor;
		} catch(Exception ex) {
			throw new RuntimeException("Erro ao carregar DataStepProcessor do nó '"+dataStep+"'.",ex);
		}
	}

}
