/*
 * Models an entity field that holds a hard link to another entity, stored as that entity's id in a
 * property and resolved through the node registry. Its child fields are copies of the linked
 * entity's root fields, re-parented under this field with ids and names prefixed by its own. While
 * the node is optimized the resolved entity and the child list are cached, and initOptimized
 * clears both.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.ResourceFactory;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * Represents a field in a business entity which contains a hard link to another business entity and its corresponding
 * tree node.
 */
@ClassId("LinkAttribute")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/LinkAttribute_16x16.gif")
public final class LinkAttribute extends Attribute implements LinkField {

	public static final String PROP_LINKED_ENTITY_ID = "linkedEntityId";

	/**
	 * Loaded once on first use and shared by every instance.
	 */
	private static ImageIcon smallIconWithKey = null;

	private String linkedEntityId;
	private Entity cachedLinkedEntity;
	private ListMap<ElementField> cachedChildren;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;
		prop = new Property(PROP_LINKED_ENTITY_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return linkedEntityId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// Changing the id drops the cached entity so the next lookup uses the new id.
				linkedEntityId = (String) newValue;
				cachedLinkedEntity = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getLinkedEntity();
			}
		};
		prop.setName(CoreBundle.getString("LinkAttribute.PROP_LINKED_ENTITY_ID"));
		getProperties().add(prop);
	}

	@Override
	protected void initOptimized() {
		super.initOptimized();
		cachedLinkedEntity = null;
		cachedChildren = null;
	}

	@Override
	public Element getLinkedElement() {
		return getLinkedEntity();
	}

	/**
	 * Returns the entity linked by this field.
	 */
	public Entity getLinkedEntity() {
		if (isOptimized()) {
			if (cachedLinkedEntity == null) {
				// A null registry result is not cached, so an unknown id is looked up again on
				// each call.
				cachedLinkedEntity = (Entity) getNodeRegistry().getNode(linkedEntityId);
			}
			return cachedLinkedEntity;
		}
		return (Entity) getNodeRegistry().getNode(linkedEntityId);
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.OBJECT;
	}

	@Override
	public int getFieldSize() {
		return 0;
	}

	@Override
	public boolean isLeafField() {
		// The field counts as a leaf only when its linked entity does not resolve.
		return getLinkedElement() == null;
	}

	@Override
	public ListMap<ElementField> getChildFields() {

		if (isOptimized()) {
			if (cachedChildren == null) {
				cachedChildren = doGetChildFields();
			}
			return cachedChildren;
		}

		return doGetChildFields();
	}

	private ListMap<ElementField> doGetChildFields() {
		ListMap<ElementField> children = new ArrayListMap<ElementField>();
		if (getLinkedElement() != null) {
			for (ElementField field : getLinkedElement().getFields(Element.FieldScope.ROOT)) {

				// Each root field is cloned so the copy can get a new id, name, key flag and
				// parent without changing the linked entity's own field; the owner element is kept
				// from the original.
				ElementField fieldCopy = NodeUtil.clone(field);
				fieldCopy.setOwnerElement(field.getOwnerElement());

				if (fieldCopy instanceof DynamicField) {

					String fieldId = fieldCopy.getId();
					String fieldName = fieldCopy.getName();

					// Dynamic fields are wrapped in a VirtualDynamicEntityField bound to this
					// link; the id and name are read before wrapping so they can be prefixed.
					fieldCopy = new VirtualDynamicEntityField(this, (DynamicField) fieldCopy);

					fieldCopy.setId(NodeUtil.joinIds(getId(), fieldId));
					fieldCopy.setName(NodeUtil.joinNames(getName(), fieldName));

				} else {
					// A copy of field "b" under link "a" gets the id NodeUtil.joinIds("a", "b").
					fieldCopy.setId(NodeUtil.joinIds(getId(), fieldCopy.getId()));
					fieldCopy.setName(NodeUtil.joinNames(getName(), fieldCopy.getName()));
				}

				if (fieldCopy instanceof Attribute) {
					Attribute attFieldCopy = (Attribute) fieldCopy;
					// A key field of the linked entity stays a key only when this link field is
					// itself a key.
					if (attFieldCopy.isKey() && !isKey()) {
						attFieldCopy.setKey(false);
					}
				}

				((AbstractNode) fieldCopy).setParent(this);
				children.add(fieldCopy);
			}
		}
		// Callers get a read-only view; while optimized, the same view is returned until
		// initOptimized runs.
		return ListMaps.unmodifiableListMap(children);
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (propertyId.equals(PROP_LINKED_ENTITY_ID)) {
			ListMap<Entity> possibleValues = new ArrayListMap<Entity>();
			for (Entity entity : getNodeRegistry().getNodes(Entity.class)) {
				// Offers every registered entity except the one that owns this field.
				if (!entity.getId().equals(getElement().getId())) {
					possibleValues.add(entity);
				}
			}
			return possibleValues;
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	public void setLinkedEntity(Entity linkedEntity) {
		if (linkedEntity != null) {
			setLinkedEntityId(linkedEntity.getId());
		} else {
			setLinkedEntityId("");
		}
	}

	protected String getLinkedEntityId() {
		return linkedEntityId;
	}

	protected void setLinkedEntityId(String newVal) {
		// Goes through the property so doSetValue also clears the cached entity.
		getProperties().getById(PROP_LINKED_ENTITY_ID).setValue(newVal);
	}

	protected ImageIcon getSmallIconWithKey() {
		if (smallIconWithKey == null) {
			smallIconWithKey = ResourceFactory
					.createImageIcon("/com/jalvelio/platform/core/resource/images/LinkAttributeWithKey_16x16.gif");
		}
		return smallIconWithKey;
	}

	@Override
	public ImageIcon getIcon(IconType type) {
		// Only small icons are supported; a key link uses the key variant, others the
		// specification's default icon.
		switch (type) {
		case SMALL:
			if (isKey()) {
				return getSmallIconWithKey();
			} else {
				return getSpec().getDefaultSmallIcon();
			}
		default:
			throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}

	@Override
	public String getDisplayFormat() {
		return null;
	}

	@Override
	public boolean isHardLink() {
		return true;
	}

}
