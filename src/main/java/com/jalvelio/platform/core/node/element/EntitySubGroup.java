package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.SubGroup;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Represents entity folders and its corresponding tree nodes. These folders are used to group
 * {@link Entity entities} in the tree. {@link Entity Entities} and further folders can be created
 * inside these folders.
 */
@ClassId("EntitySubGroup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png", children = {
		@Child(classId = "Entity", editable = true), @Child(classId = "EntitySubGroup", editable = true) })
public final class EntitySubGroup extends SubGroup<Entity> {

	// Appends a new folder as this group's last child and returns it. No check is made for an
	// existing folder with the same name.
	@Override
	public EntitySubGroup addSubGroup(String name) {
		EntitySubGroup subGroup = new EntitySubGroup();
		subGroup.setParent(this);
		subGroup.setName(name);
		getChildren().add(subGroup);
		return subGroup;
	}

}
