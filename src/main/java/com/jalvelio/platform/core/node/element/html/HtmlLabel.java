/*
 * A leaf HTML node that holds static text as an editable text property. setText writes through the
 * property and getText reads the backing field, so both stay in step once initProperties has run.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Tag HTML de rótulo textual: &lt;label&gt;
 */
@ClassId(value = "HtmlLabel")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlLabel_16x16.gif",
    children = {
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlLabel extends AbstractLeafHtmlItem implements HtmlNode {

    // -- Propriedades ---------------------------------------------------------

    public static final String PROP_TEXT = "text";

    // -- Atributos ------------------------------------------------------------

    private String text;

    // -- Métodos públicos -----------------------------------------------------

    /**
     * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
     */
    @Override
    protected void initProperties()
    {
        super.initProperties();

        Property prop = null;

        // Binds the property to the text field. The default is an empty string.
        prop = new Property(PROP_TEXT, PropertyType.TEXT, "")
        {

            @Override
            protected Object doGetValue()
            {
                return text;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                text = (String) newValue;
            }
        };
        // The display name comes from the resource bundle.
        prop.setName(CoreBundle.getString("HtmlLabel.PROP_TEXT"));
        getProperties().add(prop);
    }

    /**
     * Retorna o texto conteúdo a tag HTML.
     * 
     * @return Texto do rótulo.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Atribui o texto conteúdo a tag HTML.
     * 
     * @param newValue
     *            Texto do rótulo.
     */
    public void setText(String newValue)
    {
        // Goes through the property, so it relies on initProperties having added PROP_TEXT first.
        getProperties().getById(PROP_TEXT).setValue(newValue);
    }

}
