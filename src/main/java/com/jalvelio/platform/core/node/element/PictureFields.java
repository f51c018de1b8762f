/*
 * Groups a picture's two fixed child fields, a pointer to the source entity and a date key field,
 * declared as child nodes by annotations and returned as they are by the getters. Its name
 * property is set from the resource bundle and locked.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Esta classe é um conteiner para os campos padrões de todos os
 * {@code Picture}.
 * </p>
 * <p>
 * <strong>Estes atributos não podem ser editados.</strong>
 * </p>
 */
@ClassId(value = "PictureFields")
@Deprecated
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/PictureFields_16x16.gif", children = { @Child(classId = "PictureEntityField", editable = false), @Child(classId = "PictureDateField", editable = false) })
public final class PictureFields extends AbstractNode implements Node {

	@ChildNode(value = PictureEntityField.class)
	private PictureEntityField entityField;

	@ChildNode(value = PictureDateField.class)
	private PictureDateField dateField;

	/**
	 * @see Node#initProperties()
	 */
	@Override
	protected void initProperties() {
		// The name property looked up next is not created in this class, so the superclass must
		// register it first.
		super.initProperties();

		Property prop = getProperties().getById("name");
		prop.setValue(CoreBundle.getString("PictureFields.PROP_NAME"));
		// Read-only and disabled keep the bundle label from being edited, matching the
		// non-editable children in the specification.
		prop.setReadOnly(true);
		prop.setEnabled(false);
	}

	public PictureDateField getDateField() {
		return dateField;
	}

	public PictureEntityField getEntityField() {
		return entityField;
	}

	// The cast assumes the parent is a Picture; any other parent type throws ClassCastException,
	// while a null parent returns null.
	public Picture getPicture() {
		return (Picture) getParent();
	}
}
