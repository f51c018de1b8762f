package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import javax.swing.Icon;

/**
 * <p>
 * Funciona como um proxy para a entidade de origem.
 * </p>
 */
@ClassId(value = "PictureAttribute")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif")
public class PictureAttribute extends AbstractElementField implements ElementField {

	/**
	 * Os valores deste atributo vem da entidade, portanto não possui
	 * subcampos.
	 */
	@Override
	public boolean isLeafField() {
		return true;
	}

	/**
	 * Cache do campo de entidade
	 */
	private ElementField cachedEntityField;

	/**
	 * Cache da entidade
	 */
	private Entity cachedEntity;

	/**
	 * Cache da persistenceName
	 */
	private String cachedPersistenceName;

	/**
	 * Construtor padrão.
	 */
	public PictureAttribute() {
	}

	/**
	 * Construtor que recebe o pai como parâmetro.
	 */
	public PictureAttribute(Picture parent, ElementField entityField) {
		// o id é o mesmo do campo da entidade
		setId(entityField.getId());
		setParent(parent);
	}

	/**
	 * @see Node#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;
		// name
		prop = new Property("name", PropertyType.TEXT) {
			protected Object doGetValue() {
				return PictureAttribute.this.getName();
			}

			protected void doSetValue(Object newValue) {
				// Não faz nada
			}
		};
		// Name and persistence name come from the entity field, so the setters ignore input and
		// the properties are locked.
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("PictureAttribute.PROP_NAME"));
		getProperties().add(prop);

		// persistenceName
		prop = new Property("persistenceName", PropertyType.TEXT) {
			protected Object doGetValue() {
				return PictureAttribute.this.getPersistenceName();
			}

			protected void doSetValue(Object newValue) {
				// Não faz nada
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("PictureAttribute.PROP_PERSISTENCE_NAME"));
		getProperties().add(prop);
	}

	/**
	 * @see Node#initOptimized()
	 */
	@Override
	protected void initOptimized() {
		super.initOptimized();

		// Clears all three caches so the next optimized read recomputes from the current picture
		// and entity rather than keeping old values.
		cachedPersistenceName = null;
		cachedEntityField = null;
		cachedEntity = null;
	}

	/**
	 * Nome é pego do atributo correspondente da entidade.
	 * 
	 * @see com.jalvelio.platform.util.Named#getName()
	 */
	public String getName() {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			return entityField.getName();
		}
		// Empty string rather than null when there is no entity field.
		return "";
	}

	/**
	 * @see ElementField#getPersistenceName()
	 */
	public String getPersistenceName() {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			if (isOptimized()) {
				if (cachedPersistenceName == null) {
					// getNewPersistenceName never returns null, so once computed the name stays
					// cached until initOptimized clears it.
					cachedPersistenceName = getNewPersistenceName(entityField);
				}
				return cachedPersistenceName;
			} else {
				return getNewPersistenceName(entityField);
			}
		}
		return "";
	}

	/**
	 * Builds the name from the outermost parent inward, joined by '_'. Parents of type UNDEFINED
	 * are skipped. Example: leaf "cidade" under "endereco" (typed) under "dados" (UNDEFINED) gives
	 * "endereco_cidade".
	 */
	private String getNewPersistenceName(ElementField entityField) {
		StringBuilder persistenceName = new StringBuilder();
		persistenceName.append(entityField.getPersistenceName());
		ElementField parentField = entityField.getParentField();
		while (parentField != null) {
			// somente campos pai com tipo definido
			// influenciam o nome de persistência
			if (parentField.getFieldType() != FieldType.UNDEFINED) {
				persistenceName.insert(0, '_');
				persistenceName.insert(0, parentField.getPersistenceName());
			}
			parentField = parentField.getParentField();
		}
		return persistenceName.toString();
	}

	/*
	 * Retorna o campo da entidade correspondente a este atributo.
	 * 
	 * @return O campo da entidade correspondente a este atributo.
	 */
	public ElementField getEntityField() {
		if (isOptimized()) {
			// A null result is not cached, so while the entity field is missing the lookup runs
			// again on every call.
			if (cachedEntityField == null) {
				cachedEntityField = doGetEntityField();
			}
			return cachedEntityField;
		} else {
			return doGetEntityField();
		}
	}

	/*
	 * Método privado que recalcula o valor de entityField.
	 */
	private ElementField doGetEntityField() {
		if (isOptimized()) {
			// The entity is cached apart from the field. If the picture has no element or no
			// entity yet, the cache stays null and is retried on the next call.
			if (cachedEntity == null) {
				Picture picture = (Picture) getElement();
				if (picture != null) {
					cachedEntity = picture.getEntity();
				}
			}
			if (cachedEntity != null) {
				// Lookup works because this attribute carries the same id as its entity field, as
				// set in the constructor.
				return cachedEntity.getFieldById(getId());
			}
		} else {
			Picture picture = (Picture) getElement();
			if (picture != null && picture.getEntity() != null) {
				return picture.getEntity().getFieldById(getId());
			}
		}
		return null;
	}

	/**
	 * @see ElementField#getFieldSize()
	 */
	public int getFieldSize() {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			return entityField.getFieldSize();
		}
		return 0;
	}

	/**
	 * @see ElementField#getFieldType()
	 */
	public FieldType getFieldType() {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			return entityField.getFieldType();
		}
		return FieldType.UNDEFINED;
	}

	/**
	 * @see ElementField#getDisplayFormat()
	 */
	public String getDisplayFormat() {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			return entityField.getDisplayFormat();
		}
		return null;
	}

	/**
	 * @see ElementField#isKey()
	 */
	public boolean isKey() {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			return entityField.isKey();
		}
		return false;
	}

	/**
	 * @see ElementField#getIcon(IconType)
	 */
	public Icon getIcon(IconType type) {
		ElementField entityField = getEntityField();
		if (entityField != null) {
			return entityField.getIcon(type);
		}
		return null;
	}

	/**
	 * Este atributo não possui campo pai.
	 */
	public ElementField getParentField() {
		return null;
	}

	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		/*
		 * Ignora as propriedades enabled e entityFieldId, que não existem mais
		 * em ElementField.
		 */
		if (!propertyId.equals("enabled") && !propertyId.equals("entityFieldId")) {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

	public ListMap<ElementField> getChildFields() {
		// Always a leaf, matching isLeafField.
		return ListMaps.emptyListMap();
	}
}
