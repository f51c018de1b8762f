/*
 * Answers a query for runtime details of one data flow by looking it up by id in the model's node
 * registry. It returns the ids of the steps for which the repository holds intermediate data. The
 * result is null when no node has that id.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.runtime.task.dataflow.GetDataFlowRuntimeDetailsOperation;
import com.jalvelio.platform.core.runtime.task.dataflow.GetDataFlowRuntimeDetailsResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Set;

@CompanionClass(classId="GetDataFlowRuntimeDetailsOperation",type="OperationExecutor")
public class GetDataFlowRuntimeDetailsExecutor extends AbstractOperationExecutor<GetDataFlowRuntimeDetailsOperation,GetDataFlowRuntimeDetailsResult> implements OperationExecutor<GetDataFlowRuntimeDetailsOperation,GetDataFlowRuntimeDetailsResult> {

	@Override
	public GetDataFlowRuntimeDetailsResult execute() {
		// A node that exists under this id but is not a DataFlow fails this cast with a
		// ClassCastException rather than returning null.
		DataFlow dataFlow=(DataFlow)getContext().getModel().getNodeRegistry().getNode(getOperation().getDataFlowId());
		if(dataFlow!=null) {
			Set<String> dataStepIdsWithData=getContext().getDataFlowRepository().getDataStepIdsWithIntermediateData(dataFlow);
			return new GetDataFlowRuntimeDetailsResult(dataStepIdsWithData);
		}
		return null;
	}

}
