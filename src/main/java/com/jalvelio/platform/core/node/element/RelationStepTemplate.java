package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.lang.Filter;

/**
 * Represents a possible step between two elements. More specifically, it holds the metadata needed to create a step
 * join.
 */
public class RelationStepTemplate {

	/** The target entity. */
	private Entity targetEntity;

	/** The optional target filter. */
	private Filter targetFilter;

	/** Is the target filter invalid? */
	private boolean invalidTargetFilter;

	/** The link field used to reach the target entity. */
	private LinkField linkField;

	/** Is the link traversed forward? */
	private boolean forwardLink;

	/** The name which is shown to the user. */
	private String name;

	/** Creates an empty blank instance. */
	public RelationStepTemplate() {

	}

	/**
	 * Creates a possible entity migration step.
	 * 
	 * @param targetEntity
	 *            the target entity
	 * @param linkField
	 *            the link field to take us out of the source entity
	 * @param forwardLink
	 *            is the link traversed forward?
	 */
	public RelationStepTemplate(Entity targetEntity, LinkField linkField, boolean forwardLink) {

		// Sanity checks
		if (targetEntity == null) {
			// Target entity and link field are required; the filter is optional and starts unset.
			throw new IllegalArgumentException("targetEntity cannot be null.");
		} else if (linkField == null) {
			throw new IllegalArgumentException("linkField cannot be null.");
		}

		// Assign fields
		this.targetEntity = targetEntity;
		this.linkField = linkField;
		this.forwardLink = forwardLink;

		// By default there is no filter and no invalid filter was detected
		targetFilter = null;
		invalidTargetFilter = false;

		// Update the name
		updateName();
	}

	/** Updates the name shown to the user. */
	private void updateName() {

		// Invalid filter
		if (invalidTargetFilter) {
			// The invalid flag takes precedence: this overload passes no filter, so a filter that
			// is also set is left out of the name.
			name = RelationUtil.buildStepName(targetEntity, linkField, forwardLink, invalidTargetFilter);
		}

		// Valid filter or no filter
		else {
			name = RelationUtil.buildStepName(targetEntity, targetFilter, linkField, forwardLink);
		}
	}

	public LinkField getLinkField() {
		return linkField;
	}

	public Entity getTargetEntity() {
		return targetEntity;
	}

	public Filter getTargetFilter() {
		return targetFilter;
	}

	public void setTargetFilter(Filter targetFilter) {
		// Each setter rebuilds the name, so getName always matches the current fields.
		this.targetFilter = targetFilter;
		updateName();
	}

	public void setInvalidTargetFilter(boolean invalidTargetFilter) {
		this.invalidTargetFilter = invalidTargetFilter;
		updateName();
	}

	public boolean isInvalidTargetFilter() {
		return invalidTargetFilter;
	}

	public boolean isForwardLink() {
		return forwardLink;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Lists of templates display the user-facing name.
		return getName();
	}
}
