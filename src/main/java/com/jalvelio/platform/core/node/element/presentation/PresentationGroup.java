/*
 * A folder-like group whose only permitted child kind is Presentation; all behaviour comes from
 * Group and the node specification annotations, because the class body is empty.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("PresentationGroup")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png",
		children = {
				@Child(classId = "Presentation", editable = true)
		})
public final class PresentationGroup extends Group<Presentation> implements ListMap<Presentation>, Node {
	
}
