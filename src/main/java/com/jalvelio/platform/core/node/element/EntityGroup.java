package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Group de entidades
 */
@ClassId( "EntityGroup" )
@NodeSpecification(
        name = "Entidades",
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/EntityGroup_16x16.gif",
        children = {
                @Child(
                        classId = "Entity",
                        editable = true
                ),
                @Child(
                        classId = "EntitySubGroup",
                        editable = true
                )
        }
)
public final class EntityGroup extends ElementGroup<Entity> implements ListMap<Entity>, Node
{
}
