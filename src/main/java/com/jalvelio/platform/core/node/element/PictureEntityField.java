package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.StringTokenizer;

/**
 * <p>
 * Ponteiro para a entidade de origem de um element.
 * </p>
 */
@ClassId(value = "PictureEntityField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/LinkAttribute_16x16.gif")
public class PictureEntityField extends AbstractElementField implements ElementField, LinkField {

	/**
	 * Nome e Persistence name default.
	 */
	public PictureEntityField() {
		setName(getSpec().getName());
		// Fixed persistence name for the pointer to the source entity.
		setPersistenceName("entidade");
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
	 * Objeto
	 * 
	 * @see ElementField#getFieldType()
	 */
	public FieldType getFieldType() {
		return FieldType.OBJECT;
	}

	/**
	 * Não
	 * 
	 * @see ElementField#isKey()
	 */
	public boolean isKey() {
		return false;
	}

	/**
	 * @see ElementField#getParentField()
	 */
	public ElementField getParentField() {
		// Não tem pai.
		return null;
	}

	/**
	 * Possui filhos (os campos da entidade ligada).
	 */
	public boolean isLeafField() {
		return false;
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
	 * Retorna a entidade da fotografia.
	 * 
	 * @see LinkField#getLinkedElement()
	 */
	public Element getLinkedElement() {
		Picture picture = (Picture) getElement();
		if (picture != null) {
			return picture.getEntity();
		}
		return null;
	}

	/**
	 * Se a fotografia possui entidade associada cria os fields a partir dos
	 * campos raiz da entidade.
	 */
	public ListMap<ElementField> getChildFields() {
		// Wrappers are built anew on every call and never cached, so two calls return different
		// objects for the same entity field.
		if (getLinkedElement() != null) {
			ListMap<ElementField> children = new ArrayListMap<ElementField>();
			for (ElementField field : getLinkedElement().getFields(Element.FieldScope.ROOT)) {
				children.add(newPictureFieldFromEntityField(field));
			}
			return children;
		}
		return ListMaps.emptyListMap();
	}

	/*
	 * Retorna o campo de fotografia baseado no campo de entidade de origem.
	 * 
	 * @param entityField Campo da entidade.
	 * 
	 * @return O campo de fotografia.
	 */
	private ElementField newPictureFieldFromEntityField(ElementField entityField) {
		// Order matters: a field that is both a DynamicField and a LinkField becomes a
		// VirtualDynamicField.
		if (entityField instanceof DynamicField) {
			return new VirtualDynamicField(this, (DynamicField) entityField);
		} else if (entityField instanceof LinkField) {
			return new VirtualLinkField(this, (LinkField) entityField);
		} else {
			return new VirtualField(this, entityField);
		}
	}

	/**
	 * Retorna o campo filho pelo id, criando-o a partir dos campos da entidade
	 * ligada.
	 */
	protected ElementField getChildFieldById(String id) {
		// Ponteiro vazio, retorna null.
		if (getLinkedElement() != null) {
			// Gets only the relative id (reference to this element) otherwise
			// the getFieldById doesn't work
			String entityFieldId = NodeUtil.getRelativeId(getId(), id);
			// Id pode referenciar campos filhos, deve ser trabalhado com um
			// tokenizer
			StringTokenizer idTokenizer = new StringTokenizer(entityFieldId, ".");
			// The relative id is split on '.'. The first token is resolved against the linked
			// entity, and each later token is resolved among the child fields of the previous
			// wrapper.
			if (idTokenizer.hasMoreTokens()) {
				// Gets first field id
				String firstId = idTokenizer.nextToken();
				ElementField firstEntityField = getLinkedElement().getFieldById(firstId);
				if (firstEntityField != null) {
					ElementField firstPictureField = newPictureFieldFromEntityField(firstEntityField);
					// Gets the next entity fields from the id tokenizer
					if (idTokenizer.hasMoreElements() && (firstPictureField != null)) {
						return getFieldByIdTokenizer(firstPictureField, idTokenizer);
					} else {
						return firstPictureField;
					}
				}
				// An unknown first token yields null, with no fallback to the full id.
				return null;
			}
			// Reached only when the relative id has no tokens, such as empty or only dots. It then
			// falls back to the full id.
			return getLinkedElement().getFieldById(id);
		}
		return null;
	}

	/*
	 * Method used by getChildFieldById (above) to obtain a child field by id.
	 * 
	 * @param field Field to get the id.
	 * 
	 * @param idTokenizer Tokenizer that has the id.
	 * 
	 * @return The field for the next id if found.
	 */
	private ElementField getFieldByIdTokenizer(ElementField field, StringTokenizer idTokenizer) {
		String nextId = idTokenizer.nextToken();
		// Child ids are the parent id plus '.' plus the token. For example, parent "endereco" and
		// token "cidade" look up "endereco.cidade".
		ElementField nextPictureField = field.getChildFields().getById(field.getId() + "." + nextId);
		if (idTokenizer.hasMoreElements() && (nextPictureField != null)) {
			return getFieldByIdTokenizer(nextPictureField, idTokenizer);
		} else {
			return nextPictureField;
		}
	}

	/**
	 * @see LinkField#isHardLink()
	 */
	public boolean isHardLink() {
		// Hard link, unlike PictureLinkAttribute, which reports false.
		return true;
	}
}
