/*
 * Adds a source Element to the input step, read from the node registry by id, along with an
 * optional filter of that element, a flag for filtering by modification date and an optional
 * OBJECT field placed ahead of the other fields. Each setting lives in a Property whose doSetValue
 * writes the backing field and clears the matching cache, so the public setters go through the
 * properties. In optimized mode the element and filter are cached until initOptimized; otherwise
 * each call resolves them again. Field pairs added as children get a provider that offers the
 * source element's key fields for their primary field.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

public abstract class ElementDataInput extends DataInput {

    public static final String PROP_SOURCE_ELEMENT_ID = "sourceElementId";

    public static final String PROP_SOURCE_ELEMENT_FILTER_ID = "sourceElementFilterId";

    public static final String PROP_FILTERED_BY_MODIFICATION_DATE = "filteredByModificationDate";

    public static final String PROP_ELEMENT_OBJECT_FIELD_ENABLED = "elementObjectFieldEnabled";

    public static final String PROP_ELEMENT_OBJECT_FIELD_NAME = "elementObjectFieldName";

    private String sourceElementId;

    private String sourceElementFilterId;

    private boolean filteredByModificationDate;

    private boolean elementObjectFieldEnabled;

    @ChildNode(BasicField.class)
    private BasicField elementObjectField;

    //Utilizado para disponibilizar campos para referenciamento no filtro de dados
    //do Elemento na criacao do Par de Campos
    private FieldProvider primaryFieldPairFieldProvider = new PrimaryFieldPairFieldProvider();

    // Caching fields.
    private Element cachedSourceElement;

    /**
     * Cached only in optimized mode and derived from the source element, so it is resolved after
     * that element.
     */
    private Filter cachedSourceElementFilter;

    //Provides fields to define primary field on field pairs creation.
    private class PrimaryFieldPairFieldProvider implements FieldProvider {

        @Override
        public ListMap<? extends Field> getFields() {
            // Offers only the key fields among the element's leaf fields; with no source element
            // the list is empty.
            Element sourceElement = getSourceElement();
            if (sourceElement != null) {
                return ElementFieldUtil.getKeyFields(sourceElement.getFields(Element.FieldScope.LEAF));
            }
            return ListMaps.emptyListMap();
        }

        @Override
        public Field getFieldById(String fieldId) {
            Element sourceElement = getSourceElement();
            if (sourceElement != null) {
                // The id is looked up through the element itself, so this lookup is not limited to
                // the key fields that getFields returns.
                return sourceElement.getFieldById(fieldId);
            }
            return null;
        }

    }

    public ElementDataInput() {
    }

    /**
     * Builds a new step from an OldElementDataInput: it keeps the old id, takes over its input
     * fields and OBJECT field child, then copies property values.
     */
    public ElementDataInput(OldElementDataInput oldElementDataInput) {
        this();

        setId(oldElementDataInput.getId());

        getInputFields().addAll(oldElementDataInput.getInputFields());

        getChildren().add(oldElementDataInput.getElementObjectField());

        // Copy dinamically defined informations stored in properties.
        for (Property oldProperty: oldElementDataInput.getProperties()) {
            // Read-only and disabled properties are skipped; each copied property id must exist
            // among this node's properties, since the result of getById is used without a check.
            if (!oldProperty.isReadOnly() && oldProperty.isEnabled()) {
                getProperties().getById(oldProperty.getId()).setValue(oldProperty.getValue());
            }
        }
    }

    @Override
    protected void initDefaultChildren() {
        super.initDefaultChildren();
        // The element object field defaults to the name OBJETO and the OBJECT type; the
        // elementObjectFieldName property can rename it later.
        elementObjectField.setName("OBJETO");
        elementObjectField.setFieldType(FieldType.OBJECT);
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Changing the source element id drops the cached element, so the next getSourceElement
        // resolves the new id.
        prop = new Property(PROP_SOURCE_ELEMENT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return sourceElementId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceElementId = (String) newValue;
                cachedSourceElement = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSourceElement();
            }
        };
        prop.setName("Origem dos dados");
        getProperties().add(prop);

        // Not required; changing it drops the cached filter so getSourceElementFilter resolves the
        // new id.
        prop = new Property(PROP_SOURCE_ELEMENT_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return sourceElementFilterId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceElementFilterId = (String) newValue;
                cachedSourceElementFilter = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSourceElementFilter();
            }
        };
        prop.setName("Filtro de origem dos dados");
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_FILTERED_BY_MODIFICATION_DATE, PropertyType.FLAG, Boolean.FALSE) {

            @Override
            protected Object doGetValue() {
                return filteredByModificationDate;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The cast unboxes the value, so a null value throws NullPointerException.
                filteredByModificationDate = (boolean) newValue;
            }
        };
        prop.setName("Filtrar por Data de Atualização");
        getProperties().add(prop);

        prop = new Property(PROP_ELEMENT_OBJECT_FIELD_ENABLED, PropertyType.FLAG, Boolean.FALSE) {

            @Override
            protected Object doGetValue() {
                return elementObjectFieldEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                elementObjectFieldEnabled = (boolean) newValue;

                // Keeps the name property enabled only while the OBJECT field is offered; the null
                // check is needed because the name property is registered after this one.
                Property elementObjectFieldNameProp = ElementDataInput.this.getProperties().getById(PROP_ELEMENT_OBJECT_FIELD_NAME);
                if (elementObjectFieldNameProp != null) {
                    elementObjectFieldNameProp.setEnabled(elementObjectFieldEnabled);
                }
            }

        };
        prop.setName("Disponibilizar campo OBJETO");
        getProperties().add(prop);

        prop = new Property(PROP_ELEMENT_OBJECT_FIELD_NAME, PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return elementObjectField.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                elementObjectField.setName((String) newValue);
            }

        };
        prop.setName("Nome do campo OBJETO");
        // Starts disabled to match the false default of elementObjectFieldEnabled.
        prop.setEnabled(false);
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        super.initOptimized();
        // Cleared after the base reset so the next optimized lookups resolve the element and
        // filter again.
        cachedSourceElement = null;
        cachedSourceElementFilter = null;
    }

    /**
     * In optimized mode the first registry hit is kept, but a null result is not cached, so an id
     * that resolves to nothing is looked up again on each call; the registry node must be an
     * Element for the cast.
     */
    public Element getSourceElement() {
        if (isOptimized()) {
            if (cachedSourceElement == null) {
                cachedSourceElement = (Element) getNodeRegistry().getNode(sourceElementId);
            }
            return cachedSourceElement;
        }
        return (Element) getNodeRegistry().getNode(sourceElementId);
    }

    /**
     * Goes through the property so doSetValue also clears cachedSourceElement; null is stored as
     * an empty id.
     */
    public void setSourceElement(Element sourceElement) {
        if (sourceElement != null) {
            getProperties().getById(PROP_SOURCE_ELEMENT_ID).setValue(sourceElement.getId());
        } else {
            getProperties().getById(PROP_SOURCE_ELEMENT_ID).setValue("");
        }
    }

    /**
     * Same caching rule as getSourceElement: a missing filter is not cached and is looked up again
     * on each call.
     */
    public Filter getSourceElementFilter() {
        if (isOptimized()) {
            if (cachedSourceElementFilter == null) {
                cachedSourceElementFilter = doGetSourceElementFilter();
            }
            return cachedSourceElementFilter;
        }
        return doGetSourceElementFilter();
    }

    public void setSourceElementFilter(Filter sourceElementFilter) {
        if (sourceElementFilter != null) {
            getProperties().getById(PROP_SOURCE_ELEMENT_FILTER_ID).setValue(sourceElementFilter.getId());
        } else {
            getProperties().getById(PROP_SOURCE_ELEMENT_FILTER_ID).setValue("");
        }
    }

    /**
     * Looks the filter id up among the filters of the current source element; with no source
     * element there is no filter.
     */
    private Filter doGetSourceElementFilter() {
        Element sourceElement = getSourceElement();
        if (sourceElement != null) {
            return sourceElement.getFilters().getById(sourceElementFilterId);
        }
        return null;
    }

    public boolean isFilteredByModificationDate() {
        return filteredByModificationDate;
    }

    public void setFilteredByModificationDate(boolean filteredByModificationDate) {
        getProperties().getById(PROP_FILTERED_BY_MODIFICATION_DATE).setValue(filteredByModificationDate);
    }

    public Field getElementObjectField() {
        return this.elementObjectField;
    }

    public boolean isElementObjectFieldEnabled() {
        return elementObjectFieldEnabled;
    }

    public void setElementObjectFieldEnabled(boolean elementObjectFieldEnabled) {
        getProperties().getById(PROP_ELEMENT_OBJECT_FIELD_ENABLED).setValue(elementObjectFieldEnabled);
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals(PROP_SOURCE_ELEMENT_ID)) {
            return getPossibleSourceElementValues();
        } else if (propertyId.equals(PROP_SOURCE_ELEMENT_FILTER_ID)) {
            return getPossibleSourceElementFilterValues();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    private ListMap<Element> getPossibleSourceElementValues() {
        return ListMaps.unmodifiableListMap(getNodeRegistry().getNodes(Element.class));
    }

    private ListMap<Filter> getPossibleSourceElementFilterValues() {
        Element sourceElement = getSourceElement();
        if (sourceElement != null) {
            ListMap<? extends Filter> filters = sourceElement.getFilters();
            return ListMaps.unmodifiableListMap(filters);
        }
        return ListMaps.emptyListMap();
    }

    /**
     * The new field is bound only to the id of sourceField and is not added to this step, so the
     * caller must add it to the input fields.
     */
    public ElementInputField getNewInputField(ElementField sourceField) {
        ElementInputField inputField = new ElementInputField();
        inputField.setSourceField(sourceField);
        return inputField;
    }

    @Override
    public Field getFieldById(String fieldId) {
        // The OBJECT field can be found only while it is enabled; otherwise the lookup falls
        // through to the preceding-step fields and the input fields.
        if (elementObjectFieldEnabled && fieldId.equals(elementObjectField.getId())) {
            return elementObjectField;
        }
        return super.getFieldById(fieldId);
    }

    @Override
    protected ListMap<Field> doGetFields() {
        // Example: with preceding-step fields A and B and one enabled input field C, enabling the
        // OBJECT field gives OBJETO, A, B, C; the list is sized one larger than the inherited
        // result.
        if (elementObjectFieldEnabled) {
            ListMap<Field> superFields = super.doGetFields();
            ListMap<Field> fields = new ArrayListMap<Field>(superFields.size() + 1);
            fields.add(getElementObjectField());
            fields.addAll(superFields);
            return fields;
        }
        return super.doGetFields();
    }

    @Override
    public void validate() throws InvalidNodeException {
        // The inherited checks run first and mark the node valid, so it is marked invalid again
        // until its own check passes; if that check throws, the node stays invalid.
        super.validate();
        setValid(false);

        Element sourceElement = getSourceElement();
        // Filtering by modification date is rejected only when a source element is set and it has
        // no modification date field; with no source element this check passes.
        if (sourceElement != null && sourceElement.getModificationDateField() == null && filteredByModificationDate) {
            throw new InvalidNodeException(this, "A '"
                    + getProperties().getById(PROP_SOURCE_ELEMENT_ID)
                    + "' definida não permite o filtro por Data de Atualização, que está habilitado.");
        }
        setValid(true);
    }

    public boolean isUpgradingFromNodeRef() {
        // Each input field is cast to ElementInputField, so every input field of this step must be
        // of that type.
        for (InputField inputField : getInputFields()) {
            if (((ElementInputField) inputField).isUpgradingFromNodeRef()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void childNodeAdded(Node childNode) {
        // Each added FieldPair gets the key-field provider before the base handling runs.
        if (childNode instanceof FieldPair) {
            ((FieldPair) childNode).setPrimaryFieldProvider(primaryFieldPairFieldProvider);
        }
        super.childNodeAdded(childNode);
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        // During upgrade, any BasicField child is taken as the element object field and forced to
        // the OBJECT type.
        if (childNode instanceof BasicField) {
            BasicField elementObjectFieldChildNode = (BasicField) childNode;
            if (elementObjectFieldChildNode.getFieldType() != FieldType.OBJECT) {
                elementObjectFieldChildNode.setFieldType(FieldType.OBJECT);
            }
            return elementObjectFieldChildNode;
        }
        return super.upgradeChildNode(childNode);
    }

}
