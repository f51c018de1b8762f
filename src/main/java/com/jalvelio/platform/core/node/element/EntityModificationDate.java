package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Represents a field in an entity and its corresponding tree node. This field represents the modification date of a
 * particular record in a business entity. Its name and persistence name cannot be edited.
 */
@ClassId("EntityModificationDate")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif")
public class EntityModificationDate extends AbstractElementField implements ElementField {

	/**
	 * super.initProperties() must run first, because it creates the "name" and "persistenceName"
	 * properties that getById looks up below.
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Set the name for an Entity record modification date
		prop = getProperties().getById("name");
		prop.setValue(CoreBundle.getString("EntityModificationDate.PROP_NAME"));
		// The name comes from the resource bundle and is disabled, so every modification date
		// field shows the same fixed label.
		prop.setEnabled(false);

		prop = getProperties().getById("persistenceName");
		prop.setValue(CoreBundle.getString("EntityModificationDate.PROP_PERSISTENCE_NAME"));
		// Disabled like the name, so the stored column name stays fixed.
		prop.setEnabled(false);
	}

	@Override
	public int getFieldSize() {
		// No size is given for this field; callers always get 0.
		return 0;
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.DATE_TIME;
	}

	@Override
	public boolean isKey() {
		return false;
	}

	/**
	 * Always returns an empty list.
	 */
	@Override
	public ListMap<ElementField> getChildFields() {
		return ListMaps.emptyListMap();
	}

	/**
	 * Always returns <code>true</code>.
	 */
	@Override
	public boolean isLeafField() {
		return true;
	}

	@Override
	public String getDisplayFormat() {
		// Null means no display format is set.
		return null;
	}

}
