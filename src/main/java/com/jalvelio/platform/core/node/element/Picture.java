/*
 * Models a picture element bound to one entity by id. Its fields are a date field, an entity field
 * with its descendants, one attribute per field of the bound entity, and free annotations. The
 * entity id and notes sit behind Property objects built in initProperties, and the entity is
 * resolved through the node registry, with a cache while optimized that initOptimized clears.
 * getAttributes wraps the entity's fields anew on every call, and both field lookup by id and the
 * scoped field listings build on it together with the @ChildNode fields. upgradeChildNode turns an
 * older PictureFields child into separate date and entity field children.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.lang.FilterGroup;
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
 * Representa um quadro, com entidade, campos de data e de entidade,
 * anotações e filtros.
 */
@ClassId("Picture")
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Picture_16x16.png",
    children = {
    @Child(classId = "PictureEntityField", editable=false),
    @Child(classId = "PictureDateField", editable=false),
    @Child(classId = "PictureFields", editable=false),
    @Child(classId = "PictureAnnotationGroup", editable=false),
    @Child(classId = "FilterGroup", editable=false)
})
public final class Picture extends AbstractElement implements Element, DocumentedNode {

    // Key of the entity reference property; it is also matched in getPossiblePropertyValues.
    public static final String PROP_ENTITY_ID = "entityId";

    /**
     * Entidade do quadro.
     */
    private String entityId;

    /**
     * Notas (aplica-se a DocumentedNode).
     */
    private String notes;

    /**
     * Campo de entidade do quadro.
     */
    @ChildNode(PictureEntityField.class)
    private PictureEntityField entityField;

    /**
     * Campo de data do quadro.
     */
    @ChildNode(PictureDateField.class)
    private PictureDateField dateField;

    /**
     * Coletânea de anotações.
     * 
     * @see com.jalvelio.platform.core.node.element.PictureAnnotation
     */
    @ChildNode(PictureAnnotationGroup.class)
    private PictureAnnotationGroup annotations;

    /**
     * Coletânea de filtros.
     * 
     * @see FilterGroup
     */
    @ChildNode(FilterGroup.class)
    private FilterGroup filters;

    // Cache used only in optimized mode; null means not yet resolved, so a failed lookup is
    // retried on the next call.
    private Entity cachedEntity;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Stores the entity id string, while getIdentifiableValue resolves it to the Entity node.
        prop = new Property(PROP_ENTITY_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
			protected Object doGetValue() {
                return Picture.this.entityId;
            }

            @Override
			protected void doSetValue(Object newValue) {
                Picture.this.entityId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getEntity();
            }
        };
        prop.setName(CoreBundle.getString("Picture.PROP_ENTITY_ID"));
        getProperties().add(prop);

        // Free-text notes for DocumentedNode, marked not required.
        prop = new Property("notes", PropertyType.TEXT, "") {
            @Override
			protected Object doGetValue() {
                return Picture.this.notes;
            }

            @Override
			protected void doSetValue(Object newValue) {
                Picture.this.notes = (String) newValue;
            }

        };
        prop.setName(CoreBundle.getString("Picture.PROP_NOTES"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Clears the cached entity so that optimized lookups after re-initialization re-resolve
        // the id.
        this.cachedEntity = null;
        super.initOptimized();
    }

    protected String getEntityId() {
        return this.entityId;
    }

    /**
     * Retorna a entidade do quadro.
     *
     * @return Entity
     */
    public Entity getEntity() {
        // Caches the registry result on first success while optimized; otherwise it asks the
        // registry every time.
        if (isOptimized()) {
            if (this.cachedEntity == null) {
                this.cachedEntity = (Entity) getNodeRegistry().getNode(this.entityId);
            }
            return this.cachedEntity;
        } else {
            return (Entity) getNodeRegistry().getNode(this.entityId);
        }
    }

    /**
     * Sets the entidade do quadro.
     * @param entity
     */
    public void setEntity(Entity entity) {
        // Writes through the property. There is no empty-id branch here, so the entity passed in
        // must be non-null.
        getProperties().getById(PROP_ENTITY_ID).setValue(entity.getId());
    }

    @Override
    public String getNotes() {
        return this.notes;
    }

    @Override
    public void setNotes(String notes) {
        getProperties().getById("notes").setValue(notes);
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals(PROP_ENTITY_ID)) {
            // Any Entity node in the registry can be chosen as the picture's entity.
            return getNodeRegistry().getNodes(Entity.class);
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Retorna uma coleção contendo a lista de atributos de campos, obtidos a partir da entidade do quadro.
     *
     * @return ListMap<PictureAttribute>
     */
    public ListMap<PictureAttribute> getAttributes() {
        // Builds new wrapper objects on each call. A link field whose linked element is set
        // becomes a PictureLinkAttribute, while any other field, including a link field without a
        // linked element, becomes a plain PictureAttribute. No entity yields an empty list map.
        Entity entity = getEntity();
        if (entity != null) {
            ListMap<PictureAttribute> attributes = new ArrayListMap<PictureAttribute>();
            for (ElementField field : entity.getFields()) {
                if ((field instanceof LinkField) && (((LinkField) field).getLinkedElement() != null)) {
                    PictureLinkAttribute linkAttribute = new PictureLinkAttribute(this, (LinkField) field);
                    attributes.add(linkAttribute);
                } else {
                    PictureAttribute attribute = new PictureAttribute(this, field);
                    attributes.add(attribute);
                }
            }
            return attributes;
        } else {
            return ListMaps.<PictureAttribute> emptyListMap();
        }
    }

    /**
     * Retorna a coleção de campos de anotação.
     * @return PictureAnnotationGroup
     */
    public PictureAnnotationGroup getAnnotations() {
        return this.annotations;
    }

    @Override
    protected ElementField doGetFieldById(String id) {
        // Lookup order: date field, entity field, then any id whose first part
        // (NodeUtil.getFirstIdPart) equals the entity field's id, which is delegated to the entity
        // field's descendants.
        if (getDateField().getId().equals(id)) {
            return getDateField();
        } else if (getEntityField().getId().equals(id)) {
            return getEntityField();
        } else if (NodeUtil.getFirstIdPart(id).equals(getEntityField().getId())) {
            return getEntityField().getChildFieldById(id);
        }

        // Tenta obter um atributo do quadro
        PictureAttribute att = getAttributes().getById(id);
        if (att != null) {
            return att;
        }

        // Retorna anotação ou null (caso não exista)
        return this.annotations.getById(id);
    }

    /**
     * @see com.jalvelio.platform.core.node.element.Element#getFields()
     */
    @Override
    protected ListMap<ElementField> doGetFields(FieldScope scope) {
        // ROOT and PERSISTED return the same set, which omits the entity field's descendants.
        // ROOT_LINK holds only the entity field, and any other scope throws RuntimeException.
        switch (scope) {
        case ALL:
            return doGetFields(false, false);
        case ROOT:
            return doGetFields(true, false);
        case LEAF:
            return doGetFields(false, true);
        case PERSISTED:
            return doGetFields(true, false);
        case ROOT_LINK:
            return ListMaps.singletonListMap(getEntityField());
        default:
            throw new RuntimeException("Unsupported FieldScope: " + scope.toString());
        }
    }

    // The date field, attributes and annotations are always included. The entity field is skipped
    // when only leaves are wanted, and descendants are added unless only roots are wanted. For
    // example, LEAF gives date, attributes, annotations and then only the leaf descendants of the
    // entity field.
    private ListMap<ElementField> doGetFields(boolean rootOnly, boolean leafOnly) {
        ListMap<ElementField> resultFields = new ArrayListMap<ElementField>();

        resultFields.add(getDateField());
        resultFields.addAll(getAttributes());
        resultFields.addAll(this.annotations);

        if (!leafOnly) {
            resultFields.add(getEntityField());
        }

        if (!rootOnly) {
            doGetChildrenFromFields(getEntityField().getChildFields(), leafOnly, resultFields);
        }

        return resultFields;
    }

    /**
     * Adiciona recursivamente os campos descendentes em outChildren.
     *
     * @param fields
     * @param leafOnly
     * @param outChildren
     */
    private void doGetChildrenFromFields(ListMap<ElementField> fields, boolean leafOnly, ListMap<ElementField> outChildren) {
        // Leaves are always added. A non-leaf field is added only when leafOnly is false and its
        // type is not UNDEFINED, but its children are traversed either way.
        for (ElementField field : fields) {
            if (field.isLeafField()) {
                outChildren.add(field);
            } else {
                if (!leafOnly) {
                    if (field.getFieldType() != FieldType.UNDEFINED) {
                        outChildren.add(field);
                    }
                }
                doGetChildrenFromFields(field.getChildFields(), leafOnly, outChildren);
            }
        }
    }

    /**
     * Retorna o campo de data do quadro.
     * @return PictureDateField
     */
    public PictureDateField getDateField() {
        return this.dateField;
    }

    /**
     * Retorna o campo de entidade do quadro.
     * @return PictureEntityField
     */
    public PictureEntityField getEntityField() {
        return this.entityField;
    }

    /**
     * @return FilterGroup
     */
    @Override
    public FilterGroup getFilters() {
        return this.filters;
    }

    // Always null, so callers must handle a picture having no modification-date field.
    @Override
    public ElementField getModificationDateField() {
        // o quadro não possui campo de data de modificação
        return null;
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        // Moves the date and entity fields out of a PictureFields child into this node's own
        // children and returns null in place of that child; other children go to the superclass.
        if(childNode instanceof PictureFields) {
            PictureFields pictureFields = (PictureFields)childNode;
            getChildren().add(pictureFields.getDateField());
            getChildren().add(pictureFields.getEntityField());
            return null;
        } else {
            return super.upgradeChildNode(childNode);
        }
    }
}
