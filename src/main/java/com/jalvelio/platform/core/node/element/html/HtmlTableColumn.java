/*
 * A table cell that can hold labels, fields, links and nested tables. It adds a colspan property,
 * an int backed by a NUMBER property whose default is 1. The getter reads the field, and the
 * setter writes through the property.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Uma coluna dentro de uma linha de uma tabela (&lt;table&gt;): &lt;td&gt;
 */
@ClassId(value = "HtmlTableColumn")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlTableColumn_16x16.gif",
    children = {
        @Child(classId = "HtmlLabel", editable = true),
        @Child(classId = "HtmlField", editable = true),
        @Child(classId = "HtmlLink", editable = true),
        @Child(classId = "HtmlTable", editable = true),
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlTableColumn extends AbstractHtmlContainer implements HtmlContainer {

    // -- Propriedades ---------------------------------------------------------

    public static final String PROP_COLSPAN = "colspan";

    // -- Atributos ------------------------------------------------------------

    /**
     * Quantidade de colunas combinadas.
     */
    private int colspan;

    // -- Métodos públicos -----------------------------------------------------

    /**
     * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
     */
    @Override
    protected void initProperties()
    {
        super.initProperties();

        Property prop = null;

        // A default of Integer 1 means a new column spans one column until it is changed.
        prop = new Property(PROP_COLSPAN, PropertyType.NUMBER, Integer.valueOf(1))
        {

            @Override
            protected Object doGetValue()
            {
                // The int field is autoboxed to an Integer for the property.
                return colspan;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // The value is cast to Integer and unboxed, so a null value would throw a
                // NullPointerException.
                colspan = (Integer) newValue;
            }
        };
        // The display name comes from the resource bundle.
        prop.setName(CoreBundle.getString("HtmlTableColumn.PROP_COLSPAN"));
        getProperties().add(prop);
    }

    /**
     * Quantidade de colunas combinadas.
     * 
     * @return Quantidade de colunas combinadas.
     */
    public int getColspan()
    {
        return colspan;
    }

    /**
     * Quantidade de colunas combinadas.
     * 
     * @param newValue
     *            Quantidade de colunas combinadas.
     */
    public void setColspan(int newValue)
    {
        // The int is autoboxed, and the write relies on initProperties having added PROP_COLSPAN.
        getProperties().getById(PROP_COLSPAN).setValue(newValue);
    }
}
