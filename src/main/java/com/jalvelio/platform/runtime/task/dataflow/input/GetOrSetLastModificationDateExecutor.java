/*
 * Reads or updates the last modification date kept in the model state for one ElementDataInput
 * step of a data flow, depending on whether the operation is a get or a set.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.runtime.task.dataflow.input.GetOrSetLastModificationDateOperation;
import com.jalvelio.platform.core.runtime.task.dataflow.input.GetOrSetLastModificationDateResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

@CompanionClass(classId = "GetOrSetLastModificationDateOperation", type = "OperationExecutor")
public class GetOrSetLastModificationDateExecutor extends AbstractOperationExecutor<GetOrSetLastModificationDateOperation,GetOrSetLastModificationDateResult> implements OperationExecutor<GetOrSetLastModificationDateOperation,GetOrSetLastModificationDateResult>{


	@Override
	public GetOrSetLastModificationDateResult execute() {
		
		ModelState modelState = getContext().getModelState();
		
		// A missing data flow returns an empty result for both get and set; a node of another type
		// fails the cast.
		DataFlow dataFlow = (DataFlow)getContext().getModel().getNodeRegistry().getNode(getOperation().getDataFlowId());
		if (dataFlow != null ) {
			
			ElementDataInput elementDataInput = (ElementDataInput)dataFlow.getSteps().getById(getOperation().getElementDataInputId());

			// A get tolerates a missing step and returns null, while a set requires the step and
			// throws when it is absent.
			if (getOperation().isGetting()) {
				
				Date lastModificationDate = null;
				if (elementDataInput != null) {

					ElementDataInputState elementDataInputState = (ElementDataInputState)modelState.getNodeState(elementDataInput);
					lastModificationDate = elementDataInputState.getLastModificationDate();
				}
				return new GetOrSetLastModificationDateResult(lastModificationDate);
				
			} else {
				
				if (elementDataInput != null) {
					
					ElementDataInputState elementDataInputState = (ElementDataInputState)modelState.getNodeState(elementDataInput);
					elementDataInputState.setLastModificationDate(getOperation().getNewLastModificationDate());

					// Listeners are notified only after a successful set; a get never triggers a
					// notification.
					getContext().notifyModelStateChange();
					
				} else {
					throw new RuntimeException("There is no ElementDataInput with id '" + getOperation().getElementDataInputId() + "'.");
				}
				// The result echoes the requested date instead of reading it back from the state.
				return new GetOrSetLastModificationDateResult(getOperation().getNewLastModificationDate());
			}
		} else {
			return new GetOrSetLastModificationDateResult(null);
		}
	}
}
