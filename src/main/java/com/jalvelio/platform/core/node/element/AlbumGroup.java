/*
 * Group node whose editable children are `Album` nodes. It reuses `SubsetGroup` for all of its
 * behaviour and adds only its icon and class id through annotations.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("AlbumGroup")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/AlbumGroup_16x16.gif",
        children = {
            @Child(classId = "Album", editable = true)}
)
public final class AlbumGroup extends SubsetGroup<Album> implements ListMap<Album>, Node {


}
