/*
 * Task that generates a chosen picture, optionally limited by a filter of that picture's entity.
 * Both choices are stored as id strings in properties. The picture is resolved through the node
 * registry, and the filter through the entity's filter list. Results are cached while the node is
 * optimized. The two properties are linked: setting the picture resets the filter id, and the
 * filter choices offered come from the current picture's entity.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collections;
import java.util.List;

/**
 * Representa a tarefa de execução da geração de uma determinada imagem.
 *
 */
@ClassId("PictureGenerator")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/PictureGenerator_16x16.png")
public class PictureGenerator extends AbstractDocumentedTask implements Task {

	/**
	 * Identificador da propriedade pictureId.
	 */
	public static final String PROP_PICTURE_ID = "pictureId";

	/**
	 * Identificador da propriedade entityFilterId.
	 */
	public static final String PROP_ENTITY_FILTER_ID = "entityFilterId";

	/**
	 * Identificador da imagem a ser gerada.
	 */
	private String pictureId;

	/**
	 * Identificador do filtro da entidade.
	 */
	private String entityFilterId;

	/**
	 * Objeto cacheado (otimização) da imagem a ser gerada.
	 */
	private Picture cachedPicture;

	/**
	 * Objeto cacheado (otimização) do filtro da entidade.
	 */
	private Filter cachedEntityFilter;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_PICTURE_ID,
				PropertyType.IDENTIFIABLE_REFERENCE,
				"") {

			@Override
			protected Object doGetValue() {
				return pictureId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				pictureId = (String) newValue;
				// Dropping the cached picture makes the next getPicture resolve the new id.
				cachedPicture = null;
				// O filtro depende da entidade da imagem, por isso é limpo.
				Property prop = getProperties().getById(PROP_ENTITY_FILTER_ID);
				// The filter property is registered after this one, so it may not exist yet if
				// this setter runs while properties are still being initialized.
				if (prop != null) {
					prop.setValue("");
				}
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getPicture();
			}

		};
		prop.setName(CoreBundle.getString("PictureGenerator.PROP_PICTURE_ID"));
		this.getProperties().add(prop);

		prop = new Property(PROP_ENTITY_FILTER_ID,
				PropertyType.IDENTIFIABLE_REFERENCE,
				"") {

			@Override
			protected Object doGetValue() {
				return entityFilterId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				entityFilterId = (String) newValue;
				cachedEntityFilter = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getEntityFilter();
			}

		};
		prop.setName(CoreBundle.getString("PictureGenerator.PROP_ENTITY_FILTER_ID"));
		prop.setRequired(false);
		this.getProperties().add(prop);

	}

	@Override
	protected void initOptimized() {
		// Clears both caches, so the next optimized lookups resolve the ids again.
		cachedPicture = null;
		cachedEntityFilter = null;
	}

	public Picture getPicture() {
		// When optimized, the id is resolved once and the result kept. A null result is looked up
		// again on the next call.
		if (isOptimized()) {
			if (cachedPicture == null) {
				cachedPicture = (Picture) getNodeRegistry().getNode(pictureId);
			}
			return cachedPicture;
		} else {
			return (Picture) getNodeRegistry().getNode(pictureId);
		}
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (propertyId.equals(PROP_PICTURE_ID)) {
			return getNodeRegistry().getNodes(Picture.class);
		} else if (propertyId.equals(PROP_ENTITY_FILTER_ID)) {
			// With no picture, or a picture with no entity, there are no filters to offer, so an
			// empty list is returned.
			if (getPicture() != null && getPicture().getEntity() != null) {
				return getPicture().getEntity().getFilters();
			} else {
				return Collections.EMPTY_LIST;
			}
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	public Filter getEntityFilter() {
		// An empty id means no filter, and null is returned without any lookup. Otherwise the id
		// is looked up in the filters of the current picture's entity. If the picture or its
		// entity is missing, the result is null; in optimized mode nothing is cached then, so the
		// lookup is retried on the next call.
		if (!entityFilterId.isEmpty()) {
			if (isOptimized()) {
				if (cachedEntityFilter == null) {
					Picture picture = getPicture();
					if (picture != null && picture.getEntity() != null) {
						cachedEntityFilter = picture.getEntity().getFilters().getById(entityFilterId);
					}
				}
				return cachedEntityFilter;
			} else {
				Picture picture = getPicture();
				if (picture != null && picture.getEntity() != null) {
					return picture.getEntity().getFilters().getById(entityFilterId);
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

}
