package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Grupo de anotações de um quadro.
 *
 * @see PictureAnnotation
 */
@ClassId("PictureAnnotationGroup")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/Folder_16x16.png",
children={@Child(classId="PictureAnnotation", editable=true)})
public class PictureAnnotationGroup extends Group<PictureAnnotation>
    implements ListMap<PictureAnnotation>, Node {
}
