/*
 * Wraps one Entity in a NodeBag that is built on that entity's node registry, and keeps the entity
 * so callers can get it back with getEntity.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.NodeBag;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId( "EntityBag" )
@NodeSpecification
public class EntityBag extends NodeBag
{
    private final Entity entity;

    public EntityBag( Entity entity )
    {
        super( entity.getNodeRegistry() );
        this.entity = entity;
    }

    public Entity getEntity()
    {
        return this.entity;
    }
}
