/*
 * Represents one output field of an element join step that points to a field of the joined element
 * by its id. The field's name and type are read live from that element field, which is resolved
 * through the parent ElementJoin's getElement. While the node is optimized, the resolved field is
 * cached, and initOptimized clears that cache. The id property's possible values are the fields of
 * the parent's current element.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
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
 * Campo do elemento a ser utilizado no passo de fluxo.
 *
 */
@ClassId(value = "ElementJoinField")
@NodeSpecification
@Deprecated
public class ElementJoinField extends AbstractSingleNamedField implements Field {

    /**
     * Key used both to register the id property and to look it up again in setElementFieldId.
     */
    public static final String PROP_ELEMENT_FIELD_ID = "elementFieldId";
    private String elementFieldId;
    // field associado a propriedade
    private ElementField cachedElementField;

    /**
     * Construtor padrão.
     */
    public ElementJoinField() {
    }

    /**
     * Construtor que recebe o encapsulado.
     *
     * @param field o campo do elemento associado ao campo do passo de fluxo.
     */
    public ElementJoinField(ElementField field) {
        // Goes through the property, so a null field stores the empty string as the id.
        setElementField(field);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // propriedade name
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return ElementJoinField.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName(CoreBundle.getString("ElementJoinField.PROP_NAME"));
        getProperties().add(prop);

        // Only the id is stored here; it is turned into an ElementField lazily in getElementField.
        prop = new Property(PROP_ELEMENT_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return elementFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                elementFieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ElementJoinField.this.getElementField();
            }
        };
        prop.setName(CoreBundle.getString("ElementJoinField.PROP_ELEMENT_FIELD_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Dropping the cached field makes the next optimized lookup resolve the id again against
        // the current element.
        this.cachedElementField = null;
        super.initOptimized();
    }

    @Override
    public String getName() {
        Field field = getElementField();
        if (field != null) {
            return field.getName();
        }
        // Shown when the parent's element or the referenced field cannot be resolved.
        return "<inv\u00e1lido>";
    }

    protected String getElementFieldId() {
        return elementFieldId;
    }

    protected void setElementFieldId(String elementFieldId) {
        getProperties().getById(PROP_ELEMENT_FIELD_ID).setValue(elementFieldId);
    }

    public ElementJoin getElementJoin() {
        // The parent must be an ElementJoin; field resolution and the list of possible values
        // depend on this cast.
        return (ElementJoin) getParent();
    }

    public ElementField getElementField() {
        // A null lookup result is not stored, so an unresolved id is looked up again on every
        // optimized call.
        if (isOptimized()) {
            if (this.cachedElementField == null) {
                this.cachedElementField = doGetElementField();
            }
            return this.cachedElementField;
        }
        return doGetElementField();
    }

    private ElementField doGetElementField() {
        Element element = getElementJoin().getElement();
        if (element != null) {
            return element.getFieldById(this.elementFieldId);
        }
        return null;
    }

    public void setElementField(ElementField field) {
        if (field != null) {
            setElementFieldId(field.getId());
        } else {
            setElementFieldId("");
        }
    }

    @Override
    public FieldType getFieldType() {
        ElementField field = getElementField();
        if (field != null) {
            return field.getFieldType();
        }
        // UNDEFINED is returned whenever the element field cannot be resolved, mirroring the
        // placeholder name.
        return FieldType.UNDEFINED;
    }

    public ListMap<ElementField> getPossibleElementFields() {
        Element element = getElementJoin().getElement();
        if (element != null) {
            return element.getFields();
        }
        // An empty list is returned when the parent's element is not found, so the id property
        // then offers no choices.
        return ListMaps.emptyListMap();
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        // Only the id property gets the element's fields as choices; other properties defer to the
        // superclass.
        if (PROP_ELEMENT_FIELD_ID.equals(propertyId)) {
            return getPossibleElementFields();
        }
        return super.getPossiblePropertyValues(propertyId);
    }
}
