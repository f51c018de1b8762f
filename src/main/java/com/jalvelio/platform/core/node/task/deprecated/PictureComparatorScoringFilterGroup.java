/*
 * Declares a node group that holds PictureComparatorScoringFilter children, which its node
 * specification marks as editable. All list and node behaviour comes from Group and the ListMap
 * and Node interfaces, because the class body adds nothing.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;

@SuppressWarnings("unchecked")
@NodeSpecification(name = "Pontuações", defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png",
	children={@Child(classId="PictureComparatorScoringFilter", editable=true)})
public class PictureComparatorScoringFilterGroup extends Group<PictureComparatorScoringFilter> 
	implements ListMap<PictureComparatorScoringFilter>, Node {

    
}
