package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.DefaultNodeReference;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId(value = "PictureRef")
/**
 * <p>
 * Implementa uma referência de {@code Picture}.
 * </p>
 */
@NodeSpecification
public class PictureRef extends DefaultNodeReference<Picture> {

	/**
	 * Id da propriedade para referenciar uma fotografia.
	 */
	public static String PROP_PICTURE_ID = "pictureId";

	/**
	 * Construtor padrão.
	 */
	public PictureRef() {
	}

	/**
	 * Construtor que inicializa uma instância com uma {@code Picture}.
	 * 
	 * @param picture
	 *            {@code Picture} a ser atribuído.
	 */
	public PictureRef(Picture picture) {
		super(picture);
	}

	/**
	 * Retorna a fotografia referenciada.
	 * 
	 * @return a {@code Picture} referenciada.
	 */
	public Picture getPicture() {
		return getReferencedNode();
	}

	/**
	 * @see com.jalvelio.platform.core.node.DefaultNodeReference#getPossibleReferencedNodes()
	 */
	@Override
	public ListMap<Picture> getPossibleReferencedNodes() {
		// Any Picture in the node registry can be chosen.
		return getNodeRegistry().getNodes(Picture.class);
	}

	/**
	 * @see com.jalvelio.platform.core.node.DefaultNodeReference#getReferencedNodePropertyId()
	 */
	@Override
	protected String getReferencedNodePropertyId() {
		// Property id under which the referenced picture's id is stored. Changing the value
		// changes how stored references are read.
		return PROP_PICTURE_ID;
	}

	/**
	 * @see com.jalvelio.platform.core.node.DefaultNodeReference#getReferencedNodePropertyName()
	 */
	@Override
	protected String getReferencedNodePropertyName() {
		// Display label for the reference property, taken from the bundle.
		return CoreBundle.getString("PictureRef.ReferencedNodePropertyName");
	}
}
