/*
 * Builds one join in a tree of joins: each step holds a target entity id, an optional filter id on
 * that entity, a link field id and a direction flag, and its child steps join onward from its
 * target entity. Every value is stored through a Property registered in initProperties, so the id
 * setters write through getProperties().getById rather than assigning fields. The entity, filter
 * and link field getters resolve the ids on demand and cache the objects while the node is
 * optimized. The constructors turn an inner or outer step, or a RelationStepTemplate, into this
 * form.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Represents a join between two elements.
 */
@ClassId("RelationStep")
@NodeSpecification(children = { @Child(classId = "RelationStep", editable = true) })
public class RelationStep extends AbstractNode implements Node {

	// Property ids, used both to register the properties in initProperties and to find them again
	// in the setters.
	public static final String PROP_TARGET_ENTITY_ID = "targetEntityId";

	public static final String PROP_TARGET_FILTER_ID = "targetFilterId";

	public static final String PROP_LINK_FIELD_ID = "linkFieldId";

	public static final String PROP_IS_FORWARD_LINK = "isForwardLink";

	private String targetEntityId;

	private String targetFilterId;

	private String linkFieldId;

	private boolean forwardLink;

	// Child steps; each one resolves its own link field and candidate entities against this step's
	// target entity.
	@ChildNode(RelationStep.class)
	private ListMap<RelationStep> steps;

	/** Optimized entity */
	private Entity cachedTargetEntity;

	/** Optimized filter */
	private Filter cachedTargetFilter;

	/** Optimized link field */
	private LinkField cachedLinkField;

	/**
	 * Creates an empty join definition.
	 */
	public RelationStep() {
	}

	/**
	 * Build a join definition based on an inner or outter step.
	 */
	public RelationStep(AbstractRelationStep oldStep) {

		// Call appropriate method depending on step type
		if (oldStep instanceof InnerRelationStep) {
			// An inner step becomes one forward step. An outer step becomes a chain of backward
			// steps. Any other subtype leaves every field unset.
			fromInnerStep((InnerRelationStep) oldStep);
		} else if (oldStep instanceof OutterRelationStep) {
			fromOutterStep((OutterRelationStep) oldStep);
		}
	}

	/**
	 * Build this step from an inner repetitive step.
	 */
	private void fromInnerStep(InnerRelationStep innerStep) {

		// This step itself
		targetEntityId = innerStep.getTargetEntity().getId();
		targetFilterId = innerStep.getTargetFilterId();
		// Only the last part of the inner step's target field id is kept, because doGetLinkField
		// looks the id up directly on the parent entity's fields.
		linkFieldId = NodeUtil.getLastIdPart(innerStep.getTargetFieldId());
		forwardLink = true;

		// Next child
		if (innerStep.getNextStep() != null) {
			// Recursion turns the old step's chain into nested children, one level per old step.
			RelationStep childStep = new RelationStep(innerStep.getNextStep());
			getSteps().add(childStep);
		}
	}

	/**
	 * Build this step from an outter relation step.
	 */
	private void fromOutterStep(OutterRelationStep outterStep) {

		// Scroll everything first
		List<RelationStep> newSteps = new ArrayList<>();
		// Walks from the link attribute up through its parent fields. Each pass fills currentStep,
		// starting with this, as a backward step to the entity linked by the parent field. For an
		// attribute a inside field b inside root field c, the passes give this targeting b's
		// entity via a and a second step targeting c's entity via b.
		RelationStep currentStep = this;
		ElementField linkField = outterStep.getLinkAttribute();
		ElementField parentLinkField = linkField.getParentField();
		while (parentLinkField != null) {

			// Create steps
			currentStep.setTargetEntityId(((LinkField) parentLinkField).getLinkedElement().getId());
			currentStep.setLinkFieldId(NodeUtil.getLastIdPart(linkField.getId()));
			currentStep.setForwardLink(false);
			newSteps.add(currentStep);

			// Advance
			currentStep = new RelationStep();
			linkField = parentLinkField;
			parentLinkField = linkField.getParentField();
		}

		// Create step to the entity inside ancestor link
		currentStep.setTargetEntityId(outterStep.getSourceEntityId());
		currentStep.setTargetFilterId(outterStep.getSourceEntityFilterId());
		currentStep.setLinkFieldId(NodeUtil.getFirstIdPart(outterStep.getLinkAttribute().getId()));
		currentStep.setForwardLink(false);
		newSteps.add(currentStep);

		// Now scroll through all of them building relationship
		for (int i = 0; i < newSteps.size() - 1; i++) {
			RelationStep step = newSteps.get(i);
			step.getSteps().add(newSteps.get(i + 1));
		}

		// Last child is actually an inner
		RelationStep lastStep = newSteps.get(newSteps.size() - 1);
		lastStep.setTargetFilterId(outterStep.getSourceEntityFilterId());

		// Process next child
		if (outterStep.getNextStep() != null) {
			// The next old step is attached under the deepest step, so the join continues from the
			// source entity, not from this step.
			RelationStep childStep = new RelationStep(outterStep.getNextStep());
			lastStep.getSteps().add(childStep);
		}
	}

	/**
	 * Builds a join based on a relation step template.
	 */
	public RelationStep(RelationStepTemplate relationStepTemplate) {
		// The template's objects are stored by id; a null filter is stored as an empty id.
		setTargetEntity(relationStepTemplate.getTargetEntity());
		setTargetFilter(relationStepTemplate.getTargetFilter());
		setLinkField(relationStepTemplate.getLinkField());
		setForwardLink(relationStepTemplate.isForwardLink());
	}

	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;

		// Name
		prop = new Property("name", PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return RelationStep.this.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
			}
		};

		// The name is computed by getName and its setter ignores any value, so it is shown but
		// never edited.
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("RelationStep.PROP_NAME"));
		getProperties().add(prop);

		// Target entity id
		prop = new Property(PROP_TARGET_ENTITY_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return targetEntityId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				targetEntityId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getTargetEntity();
			}
		};

		prop.setName(CoreBundle.getString("RelationStep.PROP_TARGET_ENTITY_ID"));
		getProperties().add(prop);

		// Target filter
		prop = new Property(PROP_TARGET_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return targetFilterId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				targetFilterId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getTargetFilter();
			}
		};

		prop.setName(CoreBundle.getString("RelationStep.PROP_TARGET_FILTER_ID"));
		// The filter is the only reference property marked not required; an unresolved id just
		// yields no filter.
		prop.setRequired(false);
		getProperties().add(prop);

		// Link field id
		prop = new Property(PROP_LINK_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return linkFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				linkFieldId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getLinkField();
			}
		};

		prop.setName(CoreBundle.getString("RelationStep.PROP_LINK_FIELD_ID"));
		getProperties().add(prop);

		// Forward link flag
		prop = new Property(PROP_IS_FORWARD_LINK, PropertyType.FLAG, Boolean.TRUE) {

			@Override
			protected Object doGetValue() {
				return forwardLink;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// The value is unboxed from Boolean, so setting null throws NullPointerException.
				forwardLink = (Boolean) newValue;
			}
		};

		prop.setName(CoreBundle.getString("RelationStep.PROP_IS_FORWARD_LINK"));
		getProperties().add(prop);
	}

	// Drops objects resolved from the ids, so the next getter call while optimized looks them up
	// again.
	@Override
	protected void initOptimized() {

		// Clear cached objects
		cachedTargetEntity = null;
		cachedTargetFilter = null;
		cachedLinkField = null;

		// Super implementation
		super.initOptimized();
	}

	// For entity Order, link field customer and filter Active, this builds "Order (customer) -
	// Filtro: Active". The link and filter parts are left out when they don't resolve, and an
	// unresolved entity gives a fixed invalid marker.
	@Override
	public String getName() {

		// Target entity
		Entity entity = getTargetEntity();
		if (entity != null) {

			// Name without filter
			StringBuilder strb = new StringBuilder();
			strb.append(entity.getName());

			// Link field name
			LinkField linkField = getLinkField();
			if (linkField != null) {
				strb.append(" (");
				strb.append(linkField.getName());
				strb.append(")");
			}

			// Optional filter
			Filter filter = getTargetFilter();
			if (filter != null) {
				strb.append(" - Filtro: ");
				strb.append(filter.getName());
			}

			return strb.toString();
		}

		return "<inválido>";
	}

	protected String getTargetEntityId() {
		return targetEntityId;
	}

	protected void setTargetEntityId(String targetEntityId) {
		// Goes through the property so the field is changed by its doSetValue, as with edits made
		// in a property editor.
		getProperties().getById(PROP_TARGET_ENTITY_ID).setValue(targetEntityId);
	}

	public Entity getTargetEntity() {

		// Use cache if possible
		if (isOptimized()) {

			// Is the cache ready?
			if (cachedTargetEntity == null) {
				// A null lookup result leaves the cache empty, so a missing entity is looked up
				// again on every call.
				cachedTargetEntity = (Entity) getNodeRegistry().getNode(targetEntityId);
			}

			return cachedTargetEntity;
		}

		// Look for it
		return (Entity) getNodeRegistry().getNode(targetEntityId);
	}

	public void setTargetEntity(Entity targetEntity) {
		if (targetEntity != null) {
			setTargetEntityId(targetEntity.getId());
		} else {
			// A null entity is stored as an empty id.
			setTargetEntityId("");
		}
	}

	protected String getTargetFilterId() {
		return targetFilterId;
	}

	protected void setTargetFilterId(String targetFilterId) {
		getProperties().getById(PROP_TARGET_FILTER_ID).setValue(targetFilterId);
	}

	protected String getLinkFieldId() {
		return linkFieldId;
	}

	protected void setLinkFieldId(String linkFieldId) {
		getProperties().getById(PROP_LINK_FIELD_ID).setValue(linkFieldId);
	}

	public Filter getTargetFilter() {

		// Use cache if it is optimized
		if (isOptimized()) {

			if (cachedTargetFilter == null) {
				cachedTargetFilter = doGetTargetFilter();
			}

			return cachedTargetFilter;
		}

		return doGetTargetFilter();
	}

	// The filter is searched only among the target entity's filters; with no target entity there
	// is no filter.
	private Filter doGetTargetFilter() {
		Entity sourceEntity = getTargetEntity();
		if (sourceEntity != null) {
			return sourceEntity.getFilters().getById(targetFilterId);
		}
		return null;
	}

	public void setTargetFilter(Filter targetFilter) {
		if (targetFilter != null) {
			setTargetFilterId(targetFilter.getId());
		} else {
			setTargetFilterId("");
		}
	}

	public LinkField getLinkField() {

		// Use cache if it is optimized
		if (isOptimized()) {

			if (cachedLinkField == null) {
				cachedLinkField = doGetLinkField();
			}

			return cachedLinkField;
		}

		return doGetLinkField();
	}

	// A forward step leaves the parent's entity through one of its own fields, so the field is
	// looked up there. A backward step follows a field of the target entity that points back, so
	// the field is looked up on the target.
	private LinkField doGetLinkField() {
		Element element;

		// Forward step works differently from backward step
		if (forwardLink) {
			element = RelationUtil.getParentEntity(this);
		} else {
			element = getTargetEntity();
		}

		// Look for the link field
		if (element != null) {
			return (LinkField) element.getFieldById(linkFieldId);
		}

		// Not found
		return null;
	}

	public void setLinkField(LinkField linkField) {
		if (linkField != null) {
			setLinkFieldId(linkField.getId());
		} else {
			setLinkFieldId("");
		}
	}

	public boolean isForwardLink() {
		return forwardLink;
	}

	public void setForwardLink(boolean forwardLink) {
		getProperties().getById(PROP_IS_FORWARD_LINK).setValue(forwardLink);
	}

	// Candidate filters for the editor. The list is empty until the target entity resolves.
	public ListMap<Filter> getPossibleTargetFilters() {
		Entity targetEntity = getTargetEntity();
		if (targetEntity != null) {
			return targetEntity.getFilters();
		}

		return ListMaps.EMPTY_LIST_MAP;
	}

	// Link fields are offered only when both the target entity and the parent's entity resolve;
	// otherwise the list is empty.
	public ListMap<LinkField> getPossibleLinkFields() {
		Entity targetEntity = getTargetEntity();
		if (targetEntity != null) {

			// The target entity must be a next entity form the owning entity or relation
			Entity parentEntity = RelationUtil.getParentEntity(this);
			if (parentEntity != null) {
				return RelationUtil.getPossibleLinkFields(parentEntity, targetEntity);
			}
		}

		return ListMaps.EMPTY_LIST_MAP;
	}

	// Candidate targets are the entities reachable in one forward or backward link from the
	// parent's entity. A parent of any other type throws, and a null parent throws
	// NullPointerException when the message is built.
	public ListMap<Entity> getPossibleTargetEntities() {

		Entity sourceEntity;
		if (getParent() instanceof RelationStep) {
			sourceEntity = ((RelationStep) getParent()).getTargetEntity();
		} else if (getParent() instanceof Relation) {
			sourceEntity = ((Relation) getParent()).getEntity();
		} else {
			throw new RuntimeException("Unsupported parent type: " + getParent().getClass().getSimpleName());
		}

		return RelationUtil.getPossibleNextEntities(sourceEntity);
	}

	// Supplies editor choices for the three reference properties and leaves the rest to the
	// superclass.
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (PROP_TARGET_ENTITY_ID.equals(propertyId)) {
			return getPossibleTargetEntities();
		} else if (PROP_TARGET_FILTER_ID.equals(propertyId)) {
			return getPossibleTargetFilters();
		} else if (PROP_LINK_FIELD_ID.equals(propertyId)) {
			return getPossibleLinkFields();
		}

		return super.getPossiblePropertyValues(propertyId);
	}

	// The step shows its target entity's icon and falls back to the default icon while the target
	// is unresolved.
	@Override
	public Icon getIcon(IconType type) {

		Entity entity = getTargetEntity();
		if (entity != null) {
			return entity.getIcon(type);
		}

		// Default icon
		return super.getIcon(type);
	}

	public ListMap<RelationStep> getSteps() {
		return steps;
	}

}
