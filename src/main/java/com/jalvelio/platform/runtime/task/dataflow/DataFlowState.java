/*
 * Holds the persisted state of a data flow node. When children are loaded, each plain
 * ElementDataInputState is replaced by a read or search state chosen from the node registered
 * under the child's id, keeping its last modification date. A child whose id has no registered
 * node is dropped, and any other node type throws. The exact class check lets subclasses of the
 * input state through unchanged. Two legacy properties are discarded on upgrade, and the rest go
 * to the superclass.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataRead;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataSearch;
import com.jalvelio.platform.runtime.modelstate.LeafNodeState;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.runtime.task.dataflow.input.ElementDataInputState;
import com.jalvelio.platform.runtime.task.dataflow.input.ElementDataReadState;
import com.jalvelio.platform.runtime.task.dataflow.input.ElementDataSearchState;
import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@ClassId("DataFlowState")
@CompanionClass(classId="DataFlow",type="StateItem")
public class DataFlowState extends LeafNodeState implements StateItem {

	@Override
	public void modelUpdated() {
	}

	@Override
	public void addChild(StateItem child) {
		if(child.getClass().equals(ElementDataInputState.class)) {
			Node node=getNodeRegistry().getNode(child.getId());
			if(node!=null) {
				ElementDataInputState upgradedState=null;
				if(node instanceof ElementDataRead) {
					upgradedState=new ElementDataReadState();
					upgradedState.setNode(node);
					upgradedState.setLastModificationDate(((ElementDataInputState)child).getLastModificationDate());
				} else if(node instanceof ElementDataSearch) {
					upgradedState=new ElementDataSearchState();
				} else {
					throw new RuntimeException("Wrong node type of "+node.getClass().getName());
				}
				upgradedState.setNode(node);
				upgradedState.setLastModificationDate(((ElementDataInputState)child).getLastModificationDate());
				super.addChild(upgradedState);
			}
		} else {
			super.addChild(child);
		}
	}

	@Override
	public void upgradeProperty(String propertyId,String propertyValue) {
		if("maxDataCount".equals(propertyId)||"category".equals(propertyId)) {
			// these properties are ignored
		} else {
			super.upgradeProperty(propertyId,propertyValue);
		}
	}

}
