/*
 * Read-only view of another field placed under a parent field, for example a field of a linked
 * element seen through a link. The id and name combine the parent's first part with the wrapped
 * field's own. Size, type, format, persistence name and leaf status come from the wrapped field.
 * Child fields are wrapped again on each call, so a whole subtree can be traversed as virtual
 * fields under this one.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import javax.swing.Icon;

abstract class AbstractVirtualField<T extends ElementField> extends AbstractElementField {

	/**
	 * The wrapped field, whose attributes this view forwards.
	 */
	private final T field;
	private final String name;
	
	public AbstractVirtualField(ElementField parent, T field) {
		this.field = field;
		// The id is the first id part of the parent joined to the wrapped field's id. This keeps
		// the same field distinct under different parents.
		setId(NodeUtil.joinIds(NodeUtil.getFirstIdPart(parent.getId()), field.getId()));
		setParent(parent);
		// Takes the wrapped field's owner, so `getOwnerElement` reports the real element rather
		// than the ancestor found through the parent.
		setOwnerElement(field.getOwnerElement());
		name = NodeUtil.joinNames(NodeUtil.getFirstNamePart(parent.getName()), field.getName());
	}

	@Override
	protected void initProperties() {
		super.initProperties();

		// Name
		Property prop = null;

		prop = new Property("name", PropertyType.TEXT) {
			@Override
			protected Object doGetValue() {
				return getName();
			}

			// Empty on purpose, because the name is fixed in the constructor and the property is
			// disabled.
			@Override
			protected void doSetValue(Object newValue) {
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName("Nome");
		getProperties().add(prop);

		prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT) {
			@Override
			protected Object doGetValue() {
				return getPersistenceName();
			}

			@Override
			protected void doSetValue(Object newValue) {
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName("Nome de persistência");
		getProperties().add(prop);

	}

	public T getField() {
		return field;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPersistenceName() {
		return field.getPersistenceName();
	}

	@Override
	public int getFieldSize() {
		return field.getFieldSize();
	}

	@Override
	public FieldType getFieldType() {
		return field.getFieldType();
	}

	@Override
	public boolean isKey() {
		// A virtual field counts as a key only when both the parent field and the wrapped field
		// are keys.
		if (getParentField().isKey() && getField().isKey()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public Icon getIcon(IconType type) {
		// Non-key fields show the wrapped field's icon. Key fields fall back to this class's
		// inherited icon.
		if (!field.isKey()) {
			return field.getIcon(type);
		}
		else {
			return super.getIcon(type);
		}
	}
	
	@Override
	public ElementField getParentField() {
		// The constructor always sets an `ElementField` as the parent, which this cast depends on.
		return (ElementField) getParent();
	}

	@Override
	public boolean isLeafField() {
		return field.isLeafField();
	}

	
	@Override
	public ListMap<ElementField> getChildFields() {
		ListMap<ElementField> originalChildren = field.getChildFields();
		if (!originalChildren.isEmpty()) {
			ListMap<ElementField> children = new ArrayListMap<>();
			for (ElementField childField : originalChildren) {
				// `DynamicField` is tested before `LinkField`, so a child that is both becomes a
				// `VirtualDynamicField`. Each call creates new wrapper objects.
				if (childField instanceof DynamicField) {
					children.add(new VirtualDynamicField(this, (DynamicField) childField));
				}
				else if (childField instanceof LinkField) {
					children.add(new VirtualLinkField(this, (LinkField) childField));
				}
				else {
					children.add(new VirtualField(this, childField));
				}
			}
			return children;
		}
		else {
			return ListMaps.emptyListMap();
		}
	}

	@Override
	public String getDisplayFormat() {
		return field.getDisplayFormat();
	}

}
