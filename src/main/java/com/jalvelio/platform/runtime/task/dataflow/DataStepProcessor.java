/*
 * Serves as the base for the runtime processor of one data step. Subclasses supply init, end,
 * per-qualifier loadNextData and getData. The context must be set, as the factory does, before
 * logging, status or cancel helpers are used. Inputs arrive through the live list from
 * getInputDataAccessors. Outputs are created through newOutputDataAccessor, which links split
 * accessors that share a qualifier. The retention counts add the step's own local count to those
 * of its outputs or, going upstream, its inputs.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.Manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DataStepProcessor<T extends DataStep> extends AbstractManager<T> implements Manager<T> {

	private DataFlowExecutionContext context=null;
	private List<DataAccessor> inputDataAccessors=new ArrayList();
	/**
	 * Only split accessors are kept here; other accessor types returned by an override are neither
	 * linked nor counted.
	 */
	private List<SplitDataAccessor> outputSplitDataAccessors=new ArrayList();
	private Set<Enum> activeOutptQualifiers=new HashSet();

	public T getDataStep() {
		return getNode();
	}

	public DataFlowExecutionContext getContext() {
		return context;
	}

	public void setContext(DataFlowExecutionContext context) {
		this.context=context;
	}

	public List<DataAccessor> getInputDataAccessors() {
		return inputDataAccessors;
	}

	/**
	 * Qualifiers match when both are null or equal. Each new split accessor is linked both ways to
	 * every earlier one with that qualifier, so three accessors created for X each end up knowing
	 * the other two. A non-null qualifier is recorded as active whatever the accessor type.
	 */
	public final DataAccessor newOutputDataAccessor(Enum outputQualifier) {
		DataAccessor newOutputDataAccessor=newOutputDataAccessorInstance(outputQualifier);
		if(newOutputDataAccessor instanceof SplitDataAccessor) {
			SplitDataAccessor newSplitDataAccessor=(SplitDataAccessor)newOutputDataAccessor;
			for(SplitDataAccessor outputDataAccessor : outputSplitDataAccessors) {
				if((outputQualifier==null&&outputDataAccessor.getOutputQualifier()==null)||(outputQualifier!=null&&outputQualifier.equals(outputDataAccessor.getOutputQualifier()))) {
					outputDataAccessor.addOtherDataAccessor(newSplitDataAccessor);
					newSplitDataAccessor.addOtherDataAccessor(outputDataAccessor);
				}
			}
			outputSplitDataAccessors.add(newSplitDataAccessor);
		}
		if(outputQualifier!=null) {
			activeOutptQualifiers.add(outputQualifier);
		}
		return newOutputDataAccessor;
	}

	protected DataAccessor newOutputDataAccessorInstance(Enum outputQualifier) {
		return new SplitDataAccessor(this,outputQualifier);
	}

	protected final Set<Enum> getActiveOutputQualifiers() {
		return activeOutptQualifiers;
	}

	public void completed(EventStatus status) {
	}

	/**
	 * The step's own local count plus that of every output split accessor, for example 2 + 3 + 0 =
	 * 5.
	 */
	public final long getLocalOutputRetentionCount() {
		long count=getLocalRetentionCount();
		for(SplitDataAccessor dataAccessor : outputSplitDataAccessors) {
			count+=dataAccessor.getLocalRetentionCount();
		}
		return count;
	}

	public long getLocalRetentionCount() {
		return 0L;
	}

	/**
	 * The step's own local count plus each input accessor's input-flow count, so the total also
	 * includes whatever those accessors report from further upstream.
	 */
	public final long getInputFlowRetentionCount() {
		long count=getLocalRetentionCount();
		for(DataAccessor dataAccessor : inputDataAccessors) {
			count+=dataAccessor.getInputFlowRetentionCount();
		}
		return count;
	}

	protected void addLog(String text) {
		context.getTaskInfo().addLog("["+getDataStep().getName()+"] "+text);
	}

	protected void addLog(Exception exception) {
		context.getTaskInfo().addLog("["+getDataStep().getName()+"] "+exception.getMessage(),exception);
	}

	protected void addLog(String text,String error) {
		context.getTaskInfo().addLog("["+getDataStep().getName()+"] "+text,error);
	}

	protected void setStatusText(String statusText) {
		context.getTaskInfo().setStatusText(statusText);
	}

	protected boolean isCancelRequested() {
		return context.getTaskInfo().isCancelRequested();
	}

	protected abstract void init() throws DataFlowException;

	protected abstract void end() throws DataFlowException;

	protected abstract DataStatus loadNextData(Enum outputQualifier) throws DataFlowException;

	protected abstract Data getData();

}
