package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.util.ArrayList;
import java.util.List;

public class RelationUtil {

	private RelationUtil() {

	}

	///////////////////////////////////////////////////////////////////////////
	// Possible steps
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets list of possible steps that we can take from the specified entity.
	 * 
	 * @param fromEntity
	 *            the entity to start the traversal
	 */
	public static List<RelationStepTemplate> getPossibleNextSteps(Entity fromEntity) {

		// Forward templates come first, then backward ones. Backward fields are cast to
		// LinkAttribute, so any other LinkField kind there throws ClassCastException.
		List<RelationStepTemplate> possibleNextSteps = new ArrayList<>();

		// For each link from this entity to some other
		for (LinkField linkField : getPossibelForwardLinkFields(fromEntity)) {

			// The target entity is the one reachable from this link
			RelationStepTemplate possibleNextStep = new RelationStepTemplate((Entity) linkField.getLinkedElement(),
					linkField, true);

			// Add to result
			possibleNextSteps.add(possibleNextStep);
		}

		// For each link from some other to this entity
		for (LinkField linkField : getPossibelBackwardLinkFields(fromEntity)) {

			// The target entity is the one that contains this link
			RelationStepTemplate possibleNextStep = new RelationStepTemplate((Entity) linkField.getElement(),
					(LinkAttribute) linkField, false);

			// Add to result
			possibleNextSteps.add(possibleNextStep);
		}

		return possibleNextSteps;
	}

	/**
	 * Gets the list of possible forward link fields.
	 * 
	 * @param fromEntity
	 *            the record traversal origin
	 */
	private static ListMap<LinkField> getPossibelForwardLinkFields(Entity fromEntity) {

		// Add root link fields
		ListMap<LinkField> possibleLinkFields = new ArrayListMap<>();

		// Only root link fields matter
		for (Field field : fromEntity.getFields(Element.FieldScope.ROOT_LINK)) {
			// The ROOT_LINK scope is expected to yield only LinkField instances; anything else
			// fails this cast.
			LinkField childLinkField = (LinkField) field;

			// Do not add invalid links
			if (childLinkField.getLinkedElement() != null) {
				possibleLinkFields.add(childLinkField);
			}
		}

		return possibleLinkFields;
	}

	/**
	 * Gets a list of possible backward link fields.
	 * 
	 * @param fromEntity
	 *            the record traversal origin
	 */
	private static ListMap<LinkField> getPossibelBackwardLinkFields(Entity fromEntity) {

		// Loop through all entities
		ListMap<LinkField> possibleLinkFields = new ArrayListMap<>();
		// Scans every entity in the registry, so cost grows with the total number of entities and
		// their root links.
		for (Entity entity : fromEntity.getNodeRegistry().getNodes(Entity.class)) {

			// Skip the origin entity itself
			if (!entity.getId().equals(fromEntity.getId())) {

				// Only root link fields matter
				for (ElementField field : entity.getFields(Element.FieldScope.ROOT_LINK)) {
					// The origin entity is excluded, so a link from an entity to itself appears
					// only as a forward step.
					LinkField linkField = (LinkField) field;

					// linked entity is the same as our source
					if (linkField.getLinkedElement() != null
							&& linkField.getLinkedElement().getId().equals(fromEntity.getId())) {
						possibleLinkFields.add(linkField);
					}
				}
			}
		}

		return possibleLinkFields;
	}

	/**
	 * Gets the list of possible next entities we can travel to from one certain relation.
	 * 
	 * @param fromEntity
	 *            the relation origin.
	 * @return the list of possible destinations.
	 */
	public static ListMap<Entity> getPossibleNextEntities(Entity fromEntity) {

		// Forward
		ListMap<Entity> possibleEntities = new ArrayListMap<>();
		// Same order as getPossibleNextSteps: forward targets first, then the entities that own
		// backward links.
		for (LinkField linkField : getPossibelForwardLinkFields(fromEntity)) {
			possibleEntities.add((Entity) linkField.getLinkedElement());
		}

		// Backward link is now pointing to the entity that actually contains it
		for (LinkField linkField : getPossibelBackwardLinkFields(fromEntity)) {
			possibleEntities.add((Entity) linkField.getElement());
		}

		return possibleEntities;
	}

	///////////////////////////////////////////////////////////////////////////
	// Link Fields
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets a list of link fields which link these two entities. The fields can be a ROOT_LINK field of the source
	 * entity pointing to the target entity, or a root link attribute of the target entity found among the ancestor
	 * link fields of the source entity.
	 * 
	 * @param fromEntity
	 *            the entity to start traversal
	 * @param toEntity
	 *            the related entity
	 */
	public static ListMap<LinkField> getPossibleLinkFields(Entity fromEntity, Entity toEntity) {

		// First check ROOT link fields
		ListMap<LinkField> possibleLinkFields = new ArrayListMap<>();
		// Entities are matched by id, not by identity.
		for (Field field : fromEntity.getFields(Element.FieldScope.ROOT_LINK)) {
			LinkField childLinkField = (LinkField) field;

			// Target entity is the same as the entity we are looking for
			if (childLinkField.getLinkedElement() != null
					&& childLinkField.getLinkedElement().getId().equals(toEntity.getId())) {
				possibleLinkFields.add(childLinkField);
			}
		}

		// Let's also get ancestor entities and their link fields
		List<Element> ancestors = ElementUtil.getAncestorLinkedElements(fromEntity, Entity.class);

		// Iterate on all of them
		for (Element ancestor : ancestors) {

			// Let's get its link fields
			List<LinkField> linkFields = ElementUtil.getAncestorLinkFields(ancestor, fromEntity);
			// Only root link attributes, those without a parent field, that are owned by the
			// target entity qualify.
			for (LinkField linkField : linkFields) {

				// If it is a root link attribute contained in the entity we look for
				if (linkField instanceof LinkAttribute && linkField.getParentField() == null
						&& linkField.getElement().getId().equals(toEntity.getId())) {

					// This is a possible link field as well
					possibleLinkFields.add(linkField);
				}
			}
		}

		return possibleLinkFields;
	}

	/**
	 * Gets the parent entity of a certain step by checking its parent's type.
	 * 
	 * @return the parent entity, or null if the parent is neither a Relation nor a RelationStep.
	 */
	public static Entity getParentEntity(RelationStep relationStep) {
		// Link fields for entities lie on the parent and not the entity itself
		if (relationStep.getParent() instanceof RelationStep) {
			// A nested step starts from its parent step's target; a top-level step starts from the
			// relation's entity.
			return ((RelationStep) relationStep.getParent()).getTargetEntity();
		} else if (relationStep.getParent() instanceof Relation) {
			return ((Relation) relationStep.getParent()).getEntity();
		}

		// Unsupported parent type
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	// Name generation
	///////////////////////////////////////////////////////////////////////////

	/** Builds a name for the specified join parts. */
	public static String buildStepName(Entity targetEntity, LinkField linkField, boolean forwardLink,
			boolean invalidTargetFilter) {
		// Passes no filter, so only the invalid marker can appear in the name.
		return buildStepName(targetEntity, null, linkField, forwardLink, invalidTargetFilter);
	}

	/** Builds a name for the specified join parts. */
	public static String buildStepName(Entity targetEntity, Filter targetFilter, LinkField linkField,
			boolean forwardLink) {
		// Passes false for the invalid flag, so only a real filter name can appear.
		return buildStepName(targetEntity, targetFilter, linkField, forwardLink, false);
	}

	/** Builds a name for the specified join parts. */
	private static String buildStepName(Entity targetEntity, Filter targetFilter, LinkField linkField,
			boolean forwardLink, boolean invalidTargetFilter) {

		// Forward relation does not need specifying current entity
		if (forwardLink) {

			// Valid filter
			if (targetFilter != null) {
				// Forward names omit the target entity. A link "owner" with filter "Active" of
				// spec "Rule" gives "owner - Rule: Active".
				StringBuilder strb = new StringBuilder();
				strb.append(linkField.getName());
				appendFilterName(strb, targetFilter);
				return strb.toString();
			}

			// Invalid filter
			else if (invalidTargetFilter) {
				StringBuilder strb = new StringBuilder();
				strb.append(linkField.getName());
				appendInvalidFilter(strb);
				return strb.toString();
			}

			return linkField.getName();
		}

		// Backward relations needs specifying
		else {

			StringBuilder strb = new StringBuilder();
			// Backward names lead with the entity, for example "Order (owner) - Rule: Active".
			strb.append(targetEntity.getName()).append(" (").append(linkField.getName()).append(")");

			// Optional filter
			if (targetFilter != null) {
				// A real filter wins over the invalid marker when both are present.
				appendFilterName(strb, targetFilter);
			}

			// Or, mark invalid filter
			else if (invalidTargetFilter) {
				appendInvalidFilter(strb);
			}

			return strb.toString();
		}
	}

	private static void appendInvalidFilter(StringBuilder strb) {
		strb.append(" - ").append("Filtro inválido");
	}

	private static void appendFilterName(StringBuilder strb, Filter targetFilter) {
		strb.append(" - ").append(targetFilter.getSpec().getName()).append(": ").append(targetFilter.getName());
	}

}
