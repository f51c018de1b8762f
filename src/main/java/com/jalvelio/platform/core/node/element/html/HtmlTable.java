/*
 * A table container whose allowed children are rows plus style and exclusion rules. Its only
 * behaviour is to give each new table a full-width default style.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Uma tabela HTML: &lt;table&gt;
 */
@ClassId(value = "HtmlTable")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlTable_16x16.gif",
    children = {
        @Child(classId = "HtmlTableRow", editable = true),
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlTable extends AbstractHtmlContainer implements HtmlContainer {
    // -- Métodos públicos -----------------------------------------------------

    @Override
    protected void initProperties()
    {
        super.initProperties();
        // This has to come after super.initProperties, because setStyle writes through the
        // PROP_STYLE property that the superclass registers.
        setStyle("width:100%;");
    }

}
