package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Atributo de fotografia que representa um campo de link da entidade.
 * </p>
 */
@ClassId(value = "PictureLinkAttribute")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/LinkAttribute_16x16.gif")
public class PictureLinkAttribute extends PictureAttribute implements LinkField {
	/**
	 * Construtor padrão.
	 */
	public PictureLinkAttribute() {
	}

	/**
	 * Recebe parent e o campo de link da entidade.
	 */
	public PictureLinkAttribute(Picture parent, LinkField linkField) {
		super(parent, linkField);
	}

	/**
	 * @see LinkField#isHardLink()
	 */
	public boolean isHardLink() {
		// Not a hard link, unlike PictureEntityField.
		return false;
	}

	/**
	 * @see LinkField#getLinkedElement()
	 */
	public Element getLinkedElement() {
		// Requires the entity field to resolve and to be a LinkField, as passed to the
		// constructor.
		return ((LinkField) getEntityField()).getLinkedElement();
	}
}
