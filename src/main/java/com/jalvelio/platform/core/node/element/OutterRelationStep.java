/*
 * Holds a relation step that points at a source entity, an optional filter of that entity and a
 * link attribute of that entity, each kept as a string id behind a Property built in
 * initProperties. The typed setters write through those properties, and the getters resolve the
 * ids. The entity is resolved through the node registry, while the filter and link attribute are
 * looked up on the resolved entity, so they resolve to null whenever the entity does not. While
 * the node is optimized, resolved objects are cached until initOptimized clears them. The parent
 * node, a Relation or an InnerRelationStep, decides which entities and link attributes are offered
 * as choices.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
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

import javax.swing.Icon;

/**
 * Passo de relação externo.
 * 
 * Possui uma entidade, filtro entidade e atributo de relação para indicar a definição da origem de dados.
 */
@Deprecated
@ClassId("OutterRelationStep")
@NodeSpecification(children = {@Child(classId = "InnerRelationStep", editable=true)})
public class OutterRelationStep extends AbstractRelationStep implements Node {

    // These ids key the properties registered in initProperties and are also matched in
    // getPossiblePropertyValues to pick the choice list for each property.
    public static final String PROP_SOURCE_ENTITY_ID = "sourceEntityId";
    public static final String PROP_SOURCE_ENTITY_FILTER_ID = "sourceEntityFilterId";
    public static final String PROP_LINK_ATTRIBUTE_ID = "linkAttributeId";

    // Raw ids as stored by the properties; the public setters store an empty string rather than
    // null when cleared.
    private String sourceEntityId;
    private String sourceEntityFilterId;
    private String linkAttributeId;

    // Used only while isOptimized() is true. A null cache means "not looked up yet", so a lookup
    // that yields null is repeated on every call.
    private Entity cachedSourceEntity;
    private Filter cachedSourceEntityFilter;
    private LinkAttribute cachedLinkAttribute;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // Display-only name property whose value is always recomputed from getName(); writes are
        // ignored, so it follows the referenced entity, link attribute and filter.
        prop = new Property("name", PropertyType.TEXT) {
            @Override
			protected Object doGetValue() {
                return OutterRelationStep.this.getName();
            }

            @Override
			protected void doSetValue(Object newValue) {
                // não chamar super
            }

        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);

        // The property value is the id string, while getIdentifiableValue resolves it to the
        // Entity node itself.
        prop = new Property(PROP_SOURCE_ENTITY_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
			protected Object doGetValue() {
                return OutterRelationStep.this.sourceEntityId;
            }

            @Override
			protected void doSetValue(Object newValue) {
                OutterRelationStep.this.sourceEntityId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSourceEntity();
            }
        };
        prop.setName(CoreBundle.getString("OutterRelationStep.PROP_SOURCE_ENTITY_ID"));
        getProperties().add(prop);

        // Filter reference; its resolved value depends on the current source entity, since the
        // filter is looked up among that entity's filters.
        prop = new Property(PROP_SOURCE_ENTITY_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
			protected Object doGetValue() {
                return OutterRelationStep.this.sourceEntityFilterId;
            }

            @Override
			protected void doSetValue(Object newValue) {
                OutterRelationStep.this.sourceEntityFilterId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSourceEntityFilter();
            }
        };
        prop.setName(CoreBundle.getString("OutterRelationStep.PROP_SOURCE_ENTITY_FILTER_ID"));
        // Only the filter property is marked not required here, so a step may have no filter.
        prop.setRequired(false);
        getProperties().add(prop);

        // Link attribute reference, resolved as a field of the current source entity.
        prop = new Property(PROP_LINK_ATTRIBUTE_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
			protected Object doGetValue() {
                return OutterRelationStep.this.linkAttributeId;
            }

            @Override
			protected void doSetValue(Object newValue) {
                OutterRelationStep.this.linkAttributeId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getLinkAttribute();
            }
        };
        prop.setName(CoreBundle.getString("OutterRelationStep.PROP_LINK_ATTRIBUTE_ID"));
        getProperties().add(prop);
    }

    // Drops all three cached references so the next optimized lookups resolve the ids again.
    @Override
    protected void initOptimized() {
        this.cachedSourceEntity = null;
        this.cachedSourceEntityFilter = null;
        this.cachedLinkAttribute = null;
        super.initOptimized();
    }

    // Builds the label from the resolved nodes. For example, entity "Cliente", link attribute
    // "pedido" and filter "Ativos" give "Cliente (pedido) - Filtro: Ativos". With no entity the
    // localized invalid name is returned, since link and filter cannot resolve without it.
    @Override
    public String getName() {
        Entity entity = getSourceEntity();
        if (entity != null) {
            StringBuilder strb = new StringBuilder();
            strb.append(entity.getName());
            LinkAttribute linkAttribute = getLinkAttribute();
            if (linkAttribute != null) {
                strb.append(" (");
                strb.append(linkAttribute.getName());
                strb.append(")");
            }
            Filter filter = getSourceEntityFilter();
            if (filter != null) {
                strb.append(" - Filtro: ");
                strb.append(filter.getName());
            }
            return strb.toString();
        } else {
            return CoreBundle.getString("OutterRelationStep.INVALID_NAME");
        }
    }

    protected String getSourceEntityId() {
        return this.sourceEntityId;
    }

    // Writes through the property rather than the field, so the Property setValue path runs for
    // programmatic changes too.
    protected void setSourceEntityId(String sourceEntityId) {
        getProperties().getById(PROP_SOURCE_ENTITY_ID).setValue(sourceEntityId);
    }

    /**
     * Returns the source entity.
     * 
     * @return The source entity
     */
    @Override
    public Entity getSourceEntity() {
        // In optimized mode the registry result is cached on first success; otherwise every call
        // asks the registry again.
        if (isOptimized()) {
            if (this.cachedSourceEntity == null) {
                this.cachedSourceEntity = (Entity) getNodeRegistry().getNode(this.sourceEntityId);
            }
            return this.cachedSourceEntity;
        } else {
            return (Entity) getNodeRegistry().getNode(this.sourceEntityId);
        }

    }

    /**
     * Sets the source entity.
     * 
     * @param sourceEntity
     *            The source entity
     */
    public void setSourceEntity(Entity sourceEntity) {
        // A null entity clears the reference by storing an empty string instead of null.
        if (sourceEntity != null) {
            setSourceEntityId(sourceEntity.getId());
        } else {
            setSourceEntityId("");
        }
    }

    protected String getSourceEntityFilterId() {
        return this.sourceEntityFilterId;
    }

    protected void setSourceEntityFilterId(String sourceEntityFilterId) {
        getProperties().getById(PROP_SOURCE_ENTITY_FILTER_ID).setValue(sourceEntityFilterId);
    }

    protected String getLinkAttributeId() {
        return this.linkAttributeId;
    }

    protected void setLinkAttributeId(String linkAttributeId) {
        getProperties().getById(PROP_LINK_ATTRIBUTE_ID).setValue(linkAttributeId);
    }

    /**
     * Returns the source entity filter.
     * 
     * @return The source entity filter
     */
    public Filter getSourceEntityFilter() {
        // Same caching scheme as getSourceEntity. The uncached path re-resolves the entity first,
        // so a changed entity id changes the filter even when the filter id is unchanged.
        if (isOptimized()) {
            if (this.cachedSourceEntityFilter == null) {
                this.cachedSourceEntityFilter = doGetSourceEntityFilter();
            }
            return this.cachedSourceEntityFilter;
        } else {
            return doGetSourceEntityFilter();
        }
    }

    private Filter doGetSourceEntityFilter() {
        Entity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            // The filter id is looked up only among the source entity's own filters.
            return sourceEntity.getFilters().getById(this.sourceEntityFilterId);
        } else {
            return null;
        }
    }

    /**
     * Sets the source entity filter.
     * 
     * @param sourceEntityFilter
     *            The source entity filter
     */
    public void setSourceEntityFilter(Filter sourceEntityFilter) {
        if (sourceEntityFilter != null) {
            setSourceEntityFilterId(sourceEntityFilter.getId());
        } else {
            setSourceEntityFilterId("");
        }
    }

    /**
     * Returns the link attribute that relates the source entity with the target
     * entity.
     * 
     * @return The link attribute that relates the source entity with the target
     *         entity
     */
    public LinkAttribute getLinkAttribute() {
        // Cached like the other references; a null result is looked up again on the next call.
        if (isOptimized()) {
            if (this.cachedLinkAttribute == null) {
                this.cachedLinkAttribute = doGetLinkAttribute();
            }
            return this.cachedLinkAttribute;
        } else {
            return doGetLinkAttribute();
        }
    }

    private LinkAttribute doGetLinkAttribute() {
        Entity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            // The field found under this id is cast to LinkAttribute, so the id must name a link
            // attribute of the source entity.
            return (LinkAttribute) sourceEntity.getFieldById(this.linkAttributeId);
        } else {
            return null;
        }
    }

    /**
     * Sets the link attribute that relates the source entity with the target
     * entity.
     * 
     * @param linkAttribute
     *            The link attribute that relates the source entity with the
     *            target entity
     */
    public void setLinkAttribute(LinkAttribute linkAttribute) {
        if (linkAttribute != null) {
            setLinkAttributeId(linkAttribute.getId());
        } else {
            setLinkAttributeId("");
        }
    }

    /**
     * Returns the target entity, which is the source entity of this step.
     * 
     * @return The target entity
     */
    @Override
    public Entity getTargetEntity() {
        // This step's target is the same entity as its source.
        return getSourceEntity();
    }

    /**
     * Retorna os possíveis filtros da source entity.
     * 
     * @return Os possíveis filtros da source entity
     */
    public ListMap<Filter> getPossibleSourceEntityFilters() {
        // Without a source entity there are no filters to choose from, so an empty list map is
        // returned.
        Entity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            return sourceEntity.getFilters();
        } else {
            return ListMaps.EMPTY_LIST_MAP;
        }
    }

    /**
     * Returns the possible link attributes (relation attributes) according to the
     * model and the parent node.
     * 
     * @return The possible link attributes
     */
    public ListMap<LinkAttribute> getPossibleLinkAttributes() {
        // Collects the ancestor link fields between the source entity and the parent's entity. For
        // a Relation parent that is relation.getEntity(); for an InnerRelationStep parent it is
        // the linked element of its target field. Any other parent type throws RuntimeException.
        Entity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            ListMap<LinkField> availableLinkFields = null;
            if (getParent() instanceof Relation) {
                Relation relation = (Relation) getParent();
                availableLinkFields = ElementUtil.getAncestorLinkFields(sourceEntity, relation.getEntity());
            } else if (getParent() instanceof InnerRelationStep) {
                InnerRelationStep innerRelationStep = (InnerRelationStep) getParent();
                LinkField targetLinkField = (LinkField) innerRelationStep.getTargetField();
                // An inner step with no target link field yet offers no link attributes.
                if (targetLinkField == null) {
                    return ListMaps.EMPTY_LIST_MAP;
                }
                availableLinkFields = ElementUtil.getAncestorLinkFields(sourceEntity, targetLinkField
                        .getLinkedElement());
            } else {
                throw new RuntimeException("Unsupported parent type: " + getParent().getClass().getSimpleName());
            }
            ListMap<LinkAttribute> possibleLinkAttributes = new ArrayListMap<>();
            // Other LinkField kinds are dropped, keeping only LinkAttribute instances.
            for (LinkField linkField : availableLinkFields) {
                if (linkField instanceof LinkAttribute) {
                    possibleLinkAttributes.add((LinkAttribute) linkField);
                }
            }
            return possibleLinkAttributes;
        } else {
            return ListMaps.EMPTY_LIST_MAP;
        }
    }

    /**
     * Returns the possible source entities according to the model and the
     * parent node.
     * 
     * @return The possible source entities
     */
    public ListMap<Entity> getPossibleSourceEntities() {
        // Offers the ancestor linked elements of the same type as the parent's entity, using the
        // same choice of parent as getPossibleLinkAttributes. Unlike that method, it does not need
        // a source entity to be set.
        if (getParent() instanceof Relation) {
            Relation relation = (Relation) getParent();
            return ElementUtil.getAncestorLinkedElementsOfSameType(relation.getEntity());
        } else if (getParent() instanceof InnerRelationStep) {
            InnerRelationStep innerRelationStep = (InnerRelationStep) getParent();
            LinkField targetLinkField = (LinkField) innerRelationStep.getTargetField();
            if (targetLinkField != null) {
                return ElementUtil.getAncestorLinkedElementsOfSameType((Entity) targetLinkField.getLinkedElement());
            } else {
                return ListMaps.EMPTY_LIST_MAP;
            }
        } else {
            throw new RuntimeException("Unsupported parent type: " + getParent().getClass().getSimpleName());
        }
    }

    // Maps each of this step's three property ids to its choice list; any other id is handled by
    // the superclass.
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_SOURCE_ENTITY_ID.equals(propertyId)) {
            return getPossibleSourceEntities();
        } else if (PROP_SOURCE_ENTITY_FILTER_ID.equals(propertyId)) {
            return getPossibleSourceEntityFilters();
        } else if (PROP_LINK_ATTRIBUTE_ID.equals(propertyId)) {
            return getPossibleLinkAttributes();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Returns an icon to the source entity.
     * 
     * @return An icon to the source entity
     */
    @Override
    public Icon getIcon(IconType type) {
        // Shows the source entity's icon when it resolves, otherwise the default icon.
        Entity entity = getSourceEntity();
        if (entity != null) {
            return entity.getIcon(type);
        }
        return super.getIcon(type);
    }

    // Casts the following step, so that step must be an InnerRelationStep, the child type this
    // node allows.
    public InnerRelationStep getNextInnerRelationStep() {
        return (InnerRelationStep) getNextStep();
    }
}
