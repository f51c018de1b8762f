package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

/**
 * <p>
 * Classe de métodos de utilidade para picture.
 * </p>
 */
public class PictureUtil {

	/*
	 * Construtor para não instanciar.
	 */
	private PictureUtil() {
	}

	/**
	 * Retorna todas as fotografias cuja a entidade é a {@code Entity}
	 * informada como parâmetro.
	 * 
	 * @param entity
	 *            a entidade que irá referenciar as fotos
	 * @return a lista de fotografias
	 */
	public static ListMap<Picture> getEntityPictures(Entity entity) {
		// Returns a new list, empty when no picture uses the entity.
		ListMap<Picture> pictures = new ArrayListMap<>();
		for (Picture picture : entity.getNodeRegistry().getNodes(Picture.class)) {
			// Matches by entity id, not by instance, so every picture in the registry must have an
			// entity.
			if (picture.getEntity().getId().equals(entity.getId())) {
				pictures.add(picture);
			}
		}
		return pictures;
	}
}
