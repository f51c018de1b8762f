package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.DefaultNodeReference;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Represents a reference to an {@link Entity}.
 */
@ClassId("EntityRef")
@NodeSpecification
public final class EntityRef extends DefaultNodeReference<Entity> {

	/**
	 * Property id under which the referenced entity's id is stored; getReferencedNodePropertyId
	 * returns it.
	 */
	public static String PROP_ENTITY_ID = "entityId";

	/**
	 * Constructs a new entity reference.
	 */
	public EntityRef() {
	}

	/**
	 * Constructs a new entity reference.
	 */
	public EntityRef(Entity entity) {
		super(entity);
	}

	/**
	 * Returns the entity referenced by this reference.
	 */
	public Entity getEntity() {
		return getReferencedNode();
	}

	@Override
	public ListMap<Entity> getPossibleReferencedNodes() {
		// Every Entity in the node registry is a candidate, whatever folder it sits in.
		return getNodeRegistry().getNodes(Entity.class);
	}

	@Override
	protected String getReferencedNodePropertyId() {
		return PROP_ENTITY_ID;
	}

	@Override
	protected String getReferencedNodePropertyName() {
		// The property's display name comes from the resource bundle.
		return CoreBundle.getString("EntityRef.name");
	}

}
