/*
 * The root HTML view of an element. It can hold tables, labels, fields, links and rules, and it
 * adds an optional notes property for documentation. Initialization sets a default font family
 * through the inherited style property, then registers the notes property.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.View;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa uma visão do elemento em HTML.
 */
@ClassId(value = "HtmlView")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlView_16x16.png",
    children = {
        @Child(classId = "HtmlTable", editable = true),
        @Child(classId = "HtmlLabel", editable = true),
        @Child(classId = "HtmlField", editable = true),
        @Child(classId = "HtmlLink", editable = true),
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlView extends AbstractHtmlContainer implements View, HtmlContainer, DocumentedNode {

    // -- Atributos -----------------------------------
    private String notes;

    // -- Métodos público -----------------------------------
    @Override
    protected void initProperties()
    {
        super.initProperties();
        // This runs after super.initProperties, so that PROP_STYLE already exists for setStyle to
        // write through.
        setStyle("font-family: Arial;");

        Property prop = null;
        // The id "notes" is repeated as a literal in setNotes, so the two must change together.
        prop = new Property("notes", PropertyType.TEXT, "")
        {
            @Override
            protected Object doGetValue()
            {
                return notes;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                notes = (String) newValue;
            }
        };

        prop.setName(CoreBundle.getString("HtmlView.PROP_NOTES"));
        // Notes are optional, so an empty value is allowed.
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    public String getNotes()
    {
        return notes;
    }

    @Override
    public void setNotes(String newValue)
    {
        // Writes through the property rather than the field, matching the other setters.
        getProperties().getById("notes").setValue(newValue);
    }
}
