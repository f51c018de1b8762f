/*
 * Shows one field of the enclosing element. It stores only the field id, as an
 * identifiable-reference property, and resolves the id to an ElementField through the nearest
 * Element ancestor. While the node is optimized the resolved field is cached until initOptimized
 * clears it. getPossibleFields supplies the candidate values that the property editor offers for
 * the id.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Exibe um campo de um elemento em formato HTML.
 */
@ClassId(value = "HtmlField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/HtmlField_16x16.gif",
    children = {
        @Child(classId = "HtmlStyleRule", editable = true),
        @Child(classId = "HtmlExclusionRule", editable = true)
    })
public class HtmlField extends AbstractLeafHtmlItem implements HtmlNode {

    // -- Propriedades ---------------------------------------------------------

    public static final String PROP_FIELD_ID = "fieldId";

    // -- Atributos ------------------------------------------------------------

    private String fieldId;

    // Used only in optimized mode. Null means not yet resolved, so an id that resolves to null is
    // looked up again on every call.
    private ElementField cachedField;

    // -- Métodos públicos -----------------------------------------------------

    /**
     * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
     */
    @Override
    protected void initProperties()
    {
        super.initProperties();

        Property prop = null;

        // The property stores the id string but exposes the resolved field through
        // getIdentifiableValue, so editors can show the actual field.
        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "")
        {

            @Override
            protected Object doGetValue()
            {
                return fieldId;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                fieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue()
            {
                return getField();
            }
        };

        // The display name comes from the resource bundle.
        prop.setName(CoreBundle.getString("HtmlField.PROP_FIELD_ID"));

        getProperties().add(prop);
    }

    /**
     * @see com.jalvelio.platform.core.node.AbstractNode#initOptimized()
     */
    @Override
    protected void initOptimized()
    {
        // Cleared before the superclass reinitializes, so the id is resolved again against the
        // current tree.
        cachedField = null;
        super.initOptimized();
    }

    /**
     * Retorna o campo em questão.
     *
     * @return the field
     */
    public ElementField getField()
    {
        // The first optimized call resolves the field and caches it. Outside optimized mode every
        // call searches the ancestors again.
        if (isOptimized())
        {
            if (cachedField == null)
                cachedField = doGetField();

            return cachedField;
        }
        else
        {
            return doGetField();
        }
    }

    private ElementField doGetField()
    {
        // Returns null when the node has no Element ancestor. Otherwise it returns whatever
        // getFieldById gives for the stored id.
        Element parentVersion = NodeUtil.getFirstAncestorByClass(this, Element.class);
        // elemento PRECISA conter o campo para exibir HTML
        if (parentVersion != null)
        {
            return parentVersion.getFieldById(fieldId);
        }

        return null;
    }

    /**
     * Modifica o campo.
     * 
     * @param field
     *            Novo campo.
     */
    public void setField(Field field)
    {
        // A null field sets the id to an empty string, which matches the property default.
        if (field != null)
        {
            getProperties().getById(PROP_FIELD_ID).setValue(field.getId());
        }
        else
        {
            getProperties().getById(PROP_FIELD_ID).setValue("");
        }
    }

    /**
     * Retorna os campos possiveis para ser editado.
     * 
     * @return Campos possíveis.
     */
    public ListMap<ElementField> getPossibleFields()
    {
        // Candidates are all fields of the nearest Element; a node outside any Element gets an
        // empty list.
        Element parent = NodeUtil.getFirstAncestorByClass(this, Element.class);
        if (parent != null)
        {
            return parent.getFields();
        }
        return ListMaps.emptyListMap();
    }

    /**
     * @see com.jalvelio.platform.core.node.AbstractNode#getPossiblePropertyValues(java.lang.String)
     */
    @Override
    public List getPossiblePropertyValues(String propertyId)
    {
        // Only fieldId gets its own candidate list; every other property defers to the superclass.
        if (PROP_FIELD_ID.equals(propertyId))
            return getPossibleFields();

        return super.getPossiblePropertyValues(propertyId);
    }
}
