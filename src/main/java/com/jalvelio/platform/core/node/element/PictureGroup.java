package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Grupo de {@code Picture}.
 * </p>
 */
@ClassId(value = "PictureGroup")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/PictureGroup_16x16.gif",
	children = {
		@Child(classId = "Picture", editable = true)
	}
)
public final class PictureGroup extends ElementGroup<Picture> implements ListMap<Picture>, Node {

}
