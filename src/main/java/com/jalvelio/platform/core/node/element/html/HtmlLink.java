/*
 * A container node that wraps its content in a link defined by a field of the enclosing element.
 * The field id is stored as an identifiable-reference property and resolved through the nearest
 * Element ancestor. The result is kept only when that field is a LinkField, and it is cached while
 * the node is optimized. The property editor is offered only link fields whose linked element is
 * not null.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Representa um link
 */
@ClassId(value = "HtmlLink")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlLink_16x16.gif",
    children = {
        @Child(classId = "HtmlLabel", editable = true),
        @Child(classId = "HtmlField", editable = true),
        @Child(classId = "HtmlTable", editable = true),
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlLink extends AbstractHtmlContainer implements HtmlContainer {
    // -- Propriedades -----------------------------------
    public static final String PROP_LINK_FIELD_ID = "linkFieldId";

    // -- Atributos -----------------------------------
    private String linkFieldId;

    // Used only in optimized mode. Null means not yet resolved, so an id that resolves to null is
    // looked up again on every call.
    private LinkField cachedLinkField;

    // -- Métodos público -----------------------------------

    @Override
    protected void initProperties()
    {
        super.initProperties();
        Property prop = null;

        // The property stores the id string, and getIdentifiableValue returns the resolved link
        // field for editors.
        prop = new Property(PROP_LINK_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "")
        {
            @Override
            protected Object doGetValue()
            {
                return linkFieldId;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                linkFieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue()
            {
                return getLinkField();
            }
        };

        prop.setName(CoreBundle.getString("HtmlLink.PROP_LINK_FIELD_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized()
    {
        // Cleared before the superclass reinitializes, so the link is resolved again.
        cachedLinkField = null;
        super.initOptimized();
    }

    // These read and write the id directly, bypassing the property. A link field that was cached
    // earlier stays in place until initOptimized runs.
    protected String getFieldId()
    {
        return linkFieldId;
    }

    protected void setFieldId(String fieldId)
    {
        this.linkFieldId = fieldId;
    }

    public LinkField getLinkField()
    {
        // The first optimized call resolves and caches the link. Outside optimized mode every call
        // resolves it again.
        if (isOptimized())
        {
            if (cachedLinkField == null)
                cachedLinkField = doGetLinkField();

            return cachedLinkField;
        }
        else
        {
            return doGetLinkField();
        }
    }

    private LinkField doGetLinkField()
    {
        Element parentVersion = NodeUtil.getFirstAncestorByClass(this, Element.class);
        // Versão do elemento que contem esse link TEM que possuir o campo de id 'linkFieldId'
        if (parentVersion != null)
        {
            ElementField field = parentVersion.getFieldById(linkFieldId);
            // A field that exists but is not a LinkField gives null, the same as a missing one.
            if (field instanceof LinkField)
                return (LinkField) field;
        }

        return null;
    }

    public void setLinkField(LinkField fLink)
    {
        if (fLink != null)
        {
            // A null link sets the id to an empty string, matching the property default.
            getProperties().getById(PROP_LINK_FIELD_ID).setValue(fLink.getId());
        }
        else
        {
            getProperties().getById(PROP_LINK_FIELD_ID).setValue("");
        }
    }

    public ListMap<ElementField> getPossibleLinkFields()
    {
        Element parent = NodeUtil.getFirstAncestorByClass(this, Element.class);
        if (parent != null)
        {
            ListMap<ElementField> linkFields = new ArrayListMap<ElementField>();

            // Takes the link fields in scope ALL, then keeps only those that point to an element.
            // Links whose getLinkedElement returns null are never offered.
            for (ElementField field : parent.getFields(Element.FieldScope.ALL, LinkField.class))
            {
                LinkField linkField = (LinkField) field;

                if (linkField.getLinkedElement() != null)
                    linkFields.add(linkField);
            }

            return linkFields;
        }
        return ListMaps.emptyListMap();
    }

    @Override
    public List getPossiblePropertyValues(String propertyId)
    {
        // Only linkFieldId gets its own candidates; every other property defers to the superclass.
        if (PROP_LINK_FIELD_ID.equals(propertyId))
            return getPossibleLinkFields();

        return super.getPossiblePropertyValues(propertyId);
    }
}
