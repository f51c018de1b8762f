package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Group of {@link HtmlView} nodes.
 * @see HtmlView
 */
@ClassId("HtmlViewGroup")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png",
		children = {
				@Child(classId = "HtmlView", editable = true)
		})
public final class HtmlViewGroup extends Group<HtmlView> implements ListMap<HtmlView>, Node {
	
}
