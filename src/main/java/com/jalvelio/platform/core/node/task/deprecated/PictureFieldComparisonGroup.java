/*
 * Declares the node group whose editable children are PictureFieldComparison nodes; a comparison's
 * getPictureComparator expects this group as its parent and a picture comparator as the group's
 * parent.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;

@NodeSpecification(name = "Comparações", defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png",
	children={@Child(classId = "PictureFieldComparison", editable = true)})
public class PictureFieldComparisonGroup extends Group<PictureFieldComparison> 
	implements ListMap<PictureFieldComparison>, Node {

	
}
