/*
 * A Rule node that carries an optional CSS style text for styling an HtmlNode. Its children are
 * editable ConditionPart nodes and a read-only FilterCondition. getStyle reads the backing field,
 * while setStyle writes through the registered property.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa uma regra de negócio para estilizar um HtmlNode
 */
@ClassId(value = "HtmlStyleRule")
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlStyleRule_16x16.gif",
    children = {
        @Child(classId = "ConditionPart", editable = true),
        @Child(classId = "FilterCondition", editable = false)
    })
public class HtmlStyleRule extends Rule {
    // -- Propriedades -----------------------------------
    public static final String PROP_STYLE = "style";

    // -- Atributos -----------------------------------
    private String style;

    // -- Métodos público -----------------------------------

    @Override
    protected void initProperties()
    {
        super.initProperties();

        Property prop = null;

        // Binds the property to the style field. The default is an empty string.
        prop = new Property(PROP_STYLE, PropertyType.TEXT, "")
        {

            @Override
            protected Object doGetValue()
            {
                return style;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                style = (String) newValue;
            }
        };

        prop.setName(CoreBundle.getString("HtmlStyleRule.PROP_STYLE"));
        // The style is optional, so a rule may carry no style text.
        prop.setRequired(false);
        getProperties().add(prop);
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        // Goes through the property, so it relies on initProperties having added PROP_STYLE first.
        getProperties().getById(PROP_STYLE).setValue(style);
    }
}
