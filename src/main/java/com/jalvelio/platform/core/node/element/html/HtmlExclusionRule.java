/*
 * A Rule node for the visibility rules of HTML nodes. It adds no behaviour; its annotations only
 * give the icon and allow editable ConditionPart and read-only FilterCondition children.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId(value = "HtmlExclusionRule")
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlExclusionRule_16x16.png",
    children = {
        @Child(classId = "ConditionPart", editable = true),
        @Child(classId = "FilterCondition", editable = false)
    })
public class HtmlExclusionRule extends Rule {

}
