/*
 * Declares a boolean calculation field that holds four id references: a field of the same element
 * to check, a target entity, an optional filter on that entity and an attribute of that entity.
 * Each id is stored through an anonymous Property whose setter also clears the matching cached
 * object, and the protected and public setters write through those properties. Getters resolve the
 * ids against the element or the node registry and cache results only while the node is optimized.
 * The filter and the attribute can be resolved only once the target entity resolves. The
 * getPossible methods build the candidate list offered for each property.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Attribute;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityFieldUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A calculation to check if a value exists in a target entity.
 */
@Deprecated
@ClassId("ExistenceCheck")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif")
public final class ExistenceCheck extends DerivedField {

    /**
     * Used only to report a target entity field that is not an Attribute.
     */
    private static final Logger logger = Logger.getLogger(ExistenceCheck.class.getName());
    /**
     * Property ids, matched in getPossiblePropertyValues and used by the setters to find the
     * registered property.
     */
    private static final String PROP_FIELD_TO_CHECK_ID = "fieldToCheckId";
    private static final String PROP_TARGET_ENTITY_ID = "targetEntityId";
    private static final String PROP_TARGET_ENTITY_FILTER_ID = "targetEntityFilterId";
    private static final String PROP_TARGET_ENTITY_ATTRIBUTE_ID = "targetEntityAttributeId";
    /**
     * Raw ids as held by the properties; the public setters store an empty string when given null.
     */
    private String fieldToCheckId;
    private String targetEntityId;
    private String targetEntityFilterId;
    private String targetEntityAttributeId;
    /**
     * Resolved objects, filled lazily only while optimized and reset by the matching property
     * setter or by initOptimized.
     */
    private ElementField cachedFieldToCheck;
    private Entity cachedTargetEntity;
    private Filter cachedTargetEntityFilter;
    private Attribute cachedTargetEntityAttribute;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Each property keeps the id as its value but exposes the resolved object as its
        // identifiable value, so an id that no longer resolves reads back as whatever the lookup
        // yields.
        prop = new Property(PROP_FIELD_TO_CHECK_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return ExistenceCheck.this.fieldToCheckId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ExistenceCheck.this.fieldToCheckId = (String) newValue;
                ExistenceCheck.this.cachedFieldToCheck = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ExistenceCheck.this.getFieldToCheck();
            }
        };
        prop.setName(CoreBundle.getString("ExistenceCheck.PROP_FIELD_TO_CHECK_ID"));
        getProperties().add(prop);

        prop = new Property(PROP_TARGET_ENTITY_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return ExistenceCheck.this.targetEntityId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ExistenceCheck.this.targetEntityId = (String) newValue;
                ExistenceCheck.this.cachedTargetEntity = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ExistenceCheck.this.getTargetEntity();
            }
        };
        prop.setName(CoreBundle.getString("ExistenceCheck.PROP_TARGET_ENTITY_ID"));
        getProperties().add(prop);

        prop = new Property(PROP_TARGET_ENTITY_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return ExistenceCheck.this.targetEntityFilterId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ExistenceCheck.this.targetEntityFilterId = (String) newValue;
                ExistenceCheck.this.cachedTargetEntityFilter = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ExistenceCheck.this.getTargetEntityFilter();
            }
        };
        prop.setName(CoreBundle.getString("ExistenceCheck.PROP_TARGET_ENTITY_FILTER_ID"));
        // The filter is the only one of the four references marked as not required.
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_TARGET_ENTITY_ATTRIBUTE_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return ExistenceCheck.this.targetEntityAttributeId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ExistenceCheck.this.targetEntityAttributeId = (String) newValue;
                ExistenceCheck.this.cachedTargetEntityAttribute = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ExistenceCheck.this.getTargetEntityAttribute();
            }
        };
        prop.setName(CoreBundle.getString("ExistenceCheck.PROP_TARGET_ENTITY_ATTRIBUTE_ID"));
        getProperties().add(prop);

    }

    /**
     * Drops all four caches so each reference is resolved again on first access after optimization
     * is set up.
     */
    @Override
    protected void initOptimized() {
        cachedFieldToCheck = null;
        cachedTargetEntity = null;
        cachedTargetEntityFilter = null;
        cachedTargetEntityAttribute = null;

        super.initOptimized();
    }

    /**
     * Routes each of this class's four property ids to its candidate list and any other id to the
     * superclass.
     */
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals(PROP_FIELD_TO_CHECK_ID))
            return getPossibleFieldToCheckValues();
        else if (propertyId.equals(PROP_TARGET_ENTITY_ID))
            return getPossibleTargetEntityValues();
        else if (propertyId.equals(PROP_TARGET_ENTITY_FILTER_ID))
            return getPossibleTargetEntityFilterValues();
        else if (propertyId.equals(PROP_TARGET_ENTITY_ATTRIBUTE_ID))
            return getPossibleTargetEntityAttributeValues();
        else
            return super.getPossiblePropertyValues(propertyId);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.BOOLEAN;
    }

    @Override
    public int getFieldSize() {
        return 0;
    }

    @Override
    public boolean isLeafField() {
        return true;
    }

    /**
     * When optimized, resolves once among the element's fields and caches the result; otherwise it
     * looks up on every call, so edits to the element are seen at once.
     */
    public ElementField getFieldToCheck() {
        if (isOptimized()) {
            if (cachedFieldToCheck == null) {
                cachedFieldToCheck = getElement().getFieldById(fieldToCheckId);
            }

            return cachedFieldToCheck;
        } else {
            return getElement().getFieldById(fieldToCheckId);
        }
    }

    /**
     * Resolves the id through the node registry and casts the node to Entity; unlike the attribute
     * lookup, no ClassCastException is caught here.
     */
    public Entity getTargetEntity() {
        if (isOptimized()) {
            if (cachedTargetEntity == null) {
                cachedTargetEntity = (Entity) getNodeRegistry().getNode(targetEntityId);
            }

            return cachedTargetEntity;
        } else {
            return (Entity) getNodeRegistry().getNode(targetEntityId);
        }
    }

    /**
     * Depends on getTargetEntity: with no target entity the filter id is never consulted and null
     * is returned, and in optimized mode that null is not cached, so the lookup runs again on the
     * next call.
     */
    public Filter getTargetEntityFilter() {
        if (isOptimized()) {
            if (cachedTargetEntityFilter == null) {
                Entity targetEntity = getTargetEntity();

                if (targetEntity != null) {
                    cachedTargetEntityFilter = targetEntity.getFilters().getById(targetEntityFilterId);
                }
            }

            return cachedTargetEntityFilter;
        } else {
            Entity targetEntity = getTargetEntity();

            if (targetEntity != null) {
                return targetEntity.getFilters().getById(targetEntityFilterId);
            } else {
                return null;
            }
        }
    }

    /**
     * Looks the id up among the target entity's fields; a field that exists but is not an
     * Attribute is logged as a warning and treated as absent, giving null.
     */
    public Attribute getTargetEntityAttribute() {
        if (isOptimized()) {
            if (cachedTargetEntityAttribute == null) {
                Entity targetEntity = getTargetEntity();

                if (targetEntity != null) {
                    try {
                        cachedTargetEntityAttribute = (Attribute) targetEntity.getFieldById(targetEntityAttributeId);
                    } catch (ClassCastException ex) {
                        logger.logp(Level.WARNING, getClass().getName(), "getTargetEntityAttribute()", ex.getMessage(), ex);
                        cachedTargetEntityAttribute = null;
                    }
                }
            }

            return cachedTargetEntityAttribute;
        } else {
            Entity targetEntity = getTargetEntity();

            if (targetEntity != null) {
                try {
                    return (Attribute) targetEntity.getFieldById(targetEntityAttributeId);
                } catch (ClassCastException ex) {
                    logger.logp(Level.WARNING, getClass().getName(), "getTargetEntityAttribute()", ex.getMessage(), ex);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Raw id accessors; they do no resolution.
     */
    protected String getFieldToCheckId() {
        return fieldToCheckId;
    }

    protected String getTargetEntityId() {
        return targetEntityId;
    }

    protected String getTargetEntityFilterId() {
        return targetEntityFilterId;
    }

    protected String getTargetEntityAttributeId() {
        return targetEntityAttributeId;
    }

    /**
     * Writes through the property registered in initProperties rather than the field, so the
     * property's doSetValue also clears the matching cache.
     */
    protected void setTargetEntityAttributeId(String targetEntityAttributeId) {
        getProperties().getById(PROP_TARGET_ENTITY_ATTRIBUTE_ID).setValue(targetEntityAttributeId);
    }

    protected void setTargetEntityId(String targetEntityId) {
        getProperties().getById(PROP_TARGET_ENTITY_ID).setValue(targetEntityId);
    }

    protected void setTargetEntityFilterId(String targetEntityFilterId) {
        getProperties().getById(PROP_TARGET_ENTITY_FILTER_ID).setValue(targetEntityFilterId);
    }

    protected void setFieldToCheckId(String fieldToCheckId) {
        getProperties().getById(PROP_FIELD_TO_CHECK_ID).setValue(fieldToCheckId);
    }

    /**
     * A null argument is stored as an empty id rather than null.
     */
    public void setFieldToCheck(ElementField field) {
        if (field != null)
            setFieldToCheckId(field.getId());
        else
            setFieldToCheckId("");
    }

    public void setTargetEntity(Entity entity) {
        if (entity != null)
            setTargetEntityId(entity.getId());
        else
            setTargetEntityId("");
    }

    public void setTargetEntityFilter(Filter filter) {
        if (filter != null)
            setTargetEntityFilterId(filter.getId());
        else
            setTargetEntityFilterId("");
    }

    public void setTargetEntityAttribute(Attribute attribute) {
        if (attribute != null)
            setTargetEntityAttributeId(attribute.getId());
        else
            setTargetEntityAttributeId("");
    }

    public ListMap<ElementField> getPossibleFieldToCheckValues() {
        // use only sibling fields
        return getElement().getFields();
    }

    /**
     * Offers every Entity in the registry except the one owning this field, removed by its id, so
     * an entity is never offered as its own target.
     */
    public ListMap<Entity> getPossibleTargetEntityValues() {
        ListMap<Entity> entities = new ArrayListMap<>();

        entities.addAll(getNodeRegistry().getNodes(Entity.class));
        entities.removeById(getElement().getId());

        return ListMaps.unmodifiableListMap(entities);
    }

    /**
     * Stays empty until a target entity resolves, because the filters come from that entity.
     */
    public ListMap<Filter> getPossibleTargetEntityFilterValues() {
        ListMap<Filter> filters = new ArrayListMap<>();
        Entity targetEntity = getTargetEntity();

        if (targetEntity != null) {
            filters.addAll(targetEntity.getFilters());
        }

        return ListMaps.unmodifiableListMap(filters);
    }

    /**
     * Both the field to check and the target entity must resolve first; otherwise the returned
     * list is empty.
     */
    public ListMap<Attribute> getPossibleTargetEntityAttributeValues() {
        ListMap<Attribute> attributes = new ArrayListMap<>();
        ElementField fieldToCheck = getFieldToCheck();
        Entity targetEntity = getTargetEntity();

        // only target entity attributes with the same attribute leafs as the field to check
        if (fieldToCheck != null && targetEntity != null) {
            ListMap<ElementField> allTargetFields = targetEntity.getFields();
            for (ElementField targetField : allTargetFields) {
                if (targetField instanceof Attribute) {
                    // Keeps only Attribute fields whose leaf attributes match those of the field
                    // to check, as decided by EntityFieldUtil.
                    if (EntityFieldUtil.hasSameAttributeLeafs(targetField, fieldToCheck)) {
                        attributes.add((Attribute) targetField);
                    }
                }
            }
        }

        return ListMaps.unmodifiableListMap(attributes);
    }

    /**
     * Only the field to check is listed; the target entity's fields are not included.
     */
    @Override
    public ListMap<ElementField> getNeededEntityFields() {
        ListMap<ElementField> neededFields = new ArrayListMap<>();

        neededFields.add(getFieldToCheck());

        return ListMaps.unmodifiableListMap(neededFields);
    }

    /**
     * Reports no child fields, in line with isLeafField returning true.
     */
    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap();
    }
}
