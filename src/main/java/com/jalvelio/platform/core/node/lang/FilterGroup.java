package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Define o grupo para armazenar os Filtros
 */
@ClassId("FilterGroup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FilterGroup_16x16.gif", children = @Child(classId = "Filter", editable = true))
public final class FilterGroup extends Group<Filter> implements ListMap<Filter>, Node {
}
