package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * <p>
 * Campo chave de data das fotografias.
 * </p>
 */
@ClassId(value = "PictureDateField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ValueAttributeWithKey_16x16.gif")
public final class PictureDateField extends AbstractElementField implements ElementField {

	/**
	 * Nome do campo de persistencia.
	 */
	public static final String PICTURE_DATE_FIELD_PERSISTENCE_NAME = "data_fotografia";

	public PictureDateField() {
		setName(getSpec().getName());
		// Fixed persistence name, so every picture stores its date key under the same name
		// regardless of display name.
		setPersistenceName(PICTURE_DATE_FIELD_PERSISTENCE_NAME);
	}

	/**
	 * Não utilizado.
	 * 
	 * @see ElementField#getFieldSize()
	 */
	public int getFieldSize() {
		return 0;
	}

	/**
	 * Data
	 * 
	 * @see ElementField#getFieldType()
	 */
	public FieldType getFieldType() {
		return FieldType.DATE_TIME;
	}

	/**
	 * Sim
	 * 
	 * @see ElementField#isKey()
	 */
	public boolean isKey() {
		// Always a key of type DATE_TIME. It has no parent field, so it sits at the root level of
		// the element.
		return true;
	}

	/**
	 * A PK é um atributo no nível raiz do element.
	 * 
	 * @see ElementField#getParentField()
	 */
	public ElementField getParentField() {
		return null;
	}

	/**
	 * Não utilizado.
	 * 
	 * @see ElementField#getDisplayFormat()
	 */
	public String getDisplayFormat() {
		return null;
	}
	
	/**
	 * PK não possui subcampos.
	 */
	public boolean isLeafField() {
		// Leaf, so getChildFields always returns an empty map.
		return true;
	}
	
	public ListMap<ElementField> getChildFields() {
		// Folha
		return ListMaps.emptyListMap();
	}
}
