package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Uma linha dentro de uma tabela (&lt;table&gt;): &lt;tr&gt;
 */
@ClassId(value = "HtmlTableRow")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlTableRow_16x16.gif",
    children = {
        @Child(classId = "HtmlTableColumn", editable = true),
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlTableRow extends AbstractHtmlContainer implements HtmlContainer {

}
