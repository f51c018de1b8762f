/*
 * Copies one relation step, and recursively its child steps, into a tree that holds only ids. The
 * target entity, target filter and link field are each reduced to their id, or to null when the
 * step has none, and the forward-link flag is kept as is.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.element.RelationStep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Etapa de uma relação.
 */
public class RelationSearchStep implements Serializable {

	private final String targetEntityId, targetFilterId;
	private final String linkFieldId;
	private final boolean forwardLink;
	private final List<RelationSearchStep> steps;
	
	public RelationSearchStep(RelationStep relationStep) {
		if (relationStep.getTargetEntity() != null) {
			this.targetEntityId = relationStep.getTargetEntity().getId();
		} else {
			this.targetEntityId = null;
		}
		if (relationStep.getTargetFilter() != null) {
			this.targetFilterId = relationStep.getTargetFilter().getId();
		} else {
			this.targetFilterId = null;
		}
		if (relationStep.getLinkField() != null) {
			this.linkFieldId = relationStep.getLinkField().getId();
		} else {
			this.linkFieldId = null;
		}
		this.forwardLink = relationStep.isForwardLink();
		steps = new ArrayList<RelationSearchStep>();
		// Each child goes through this same constructor, so the whole subtree is copied at
		// construction; a step with no children ends up with an empty list.
		for (RelationStep childRelationStep : relationStep.getSteps()) {
			RelationSearchStep relationStepInfo = new RelationSearchStep(childRelationStep);
			steps.add(relationStepInfo);
		}		
	}
	
	public String getTargetEntityId() {
		return targetEntityId;
	}
	
	public String getTargetFilterId() {
		return targetFilterId;
	}
	
	public String getLinkFieldId() {
		return linkFieldId;
	}
	
	public boolean isForwardLink() {
		return forwardLink;
	}
	
	public List<RelationSearchStep> getSteps() {
		return steps;
	}
	
}
