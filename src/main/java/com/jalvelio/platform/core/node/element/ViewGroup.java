package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Define um grupo de visualizações para dados.
 */
@Deprecated
@ClassId("ViewGroup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png",
        children = { @Child(classId = "HtmlView", editable = true), @Child(classId = "ListView", editable = true),
                @Child(classId = "ChartGrid", editable = true) })
public final class ViewGroup extends Group<View> implements ListMap<View>, Node {

}
