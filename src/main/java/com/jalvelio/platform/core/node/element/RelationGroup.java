package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * ListMap de {@code Relation}.</p>
 *
 */
@ClassId(value = "RelationGroup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png", children = { @Child(classId = "Relation", editable = true) })
public class RelationGroup extends Group<Relation> implements ListMap<Relation>, Node  {
}
