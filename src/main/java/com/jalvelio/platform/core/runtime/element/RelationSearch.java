/*
 * Describes a relation path for a data search using ids only: the source and target entity ids,
 * the key value of the source row, and a list of steps. The relation-based constructor copies the
 * relation's entity ids and turns each relation step into a RelationSearchStep tree. The
 * no-argument constructor leaves the ids and key null and starts with an empty, mutable step list
 * that callers can fill through getSteps.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.node.element.RelationStep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Informações das relações para a pesquisa de dados.
 */
public class RelationSearch implements Serializable {

	private String sourceEntityId, targetEntityId;
	private Object sourceEntityKeyValue;
	private List<RelationSearchStep> steps;
	
	public RelationSearch() {		
		sourceEntityId = null;
		targetEntityId = null;
		sourceEntityKeyValue = null;
		steps = new ArrayList<RelationSearchStep>();
	}
	
	public RelationSearch(Relation relation, Object sourceEntityKeyValue) {
		// Chaining to this() creates the step list before fromRelation adds to it; without it,
		// steps would still be null there.
		this();
		this.sourceEntityKeyValue = sourceEntityKeyValue;
		fromRelation(relation);
	}
	
	public String getSourceEntityId() {
		return sourceEntityId;
	}
	
	public void setSourceEntityId(String sourceEntityId) {
		this.sourceEntityId = sourceEntityId;
	}
	
	public Object getSourceEntityKeyValue() {
		return sourceEntityKeyValue;
	}
	
	public void setSourceEntityKeyValue(Object sourceEntityKeyValue) {
		this.sourceEntityKeyValue = sourceEntityKeyValue;
	}
	
	public String getTargetEntityId() {
		return targetEntityId;
	}

	public void setTargetEntityId(String targetEntityId) {
		this.targetEntityId = targetEntityId;
	}

	public List<RelationSearchStep> getSteps() {
		return steps;
	}
	
	private void fromRelation(Relation relation) {
		setSourceEntityId(relation.getEntity().getId());
		setTargetEntityId(relation.getTargetEntity().getId());
		for (RelationStep relationStep : relation.getSteps()) {
			RelationSearchStep relationStepInfo = new RelationSearchStep(relationStep);
			steps.add(relationStepInfo);
		}		
	}
	
}
