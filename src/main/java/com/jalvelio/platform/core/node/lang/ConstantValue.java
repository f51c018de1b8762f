package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Constante.
 * 
 *
 */
@ClassId("ConstantValue")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ConstantValue_16x16.png"
)
public class ConstantValue extends AbstractExpression implements Value {

	/**
	 * Id da propriedade tipo do campo.
	 */
	public static String PROP_FIELD_TYPE = "fieldType";

	/**
	 * Id da propriedade valor.
	 */
	public static String PROP_VALUE = "value";

	/**
	 * Types offered for the fieldType property, listed in this order. The list is wrapped as
	 * unmodifiable, so callers cannot change the choices.
	 */
	private static final List<FieldType> possibleFieldTypes;

	static {
		List<FieldType> list = new ArrayList<FieldType>();
		list.add(FieldType.STRING);
		list.add(FieldType.DATE_TIME);
		list.add(FieldType.BOOLEAN);
		list.add(FieldType.SMALLINT);
		list.add(FieldType.BIGINT);
		list.add(FieldType.NUMBER);
		possibleFieldTypes = Collections.unmodifiableList(list);
	}

	private FieldType fieldType;
	private String value;

	/**
	 * @see AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Defaults to BIGINT. The public setters go through this property, so the field is written
		// only by doSetValue.
		prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.BIGINT) {
			@Override
			protected Object doGetValue() {
				return fieldType;
			}

			@Override
			protected void doSetValue(Object value) {
				fieldType = (FieldType) value;
			}
		};
		prop.setName(CoreBundle.getString("ConstantValue.PROP_FIELD_TYPE"));
		getProperties().add(prop);

		// Empty by default and not required. An empty value is accepted and parses to null.
		prop = new Property(PROP_VALUE, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return ConstantValue.this.value;
			}

			@Override
			protected void doSetValue(Object value) {
				ConstantValue.this.value = (String) value;
			}
		};
		prop.setName(CoreBundle.getString("ConstantValue.PROP_VALUE"));
		prop.setRequired(false);
		getProperties().add(prop);
	}

	/**
	 * Retorna o tipo do campo.
	 *
	 * @return Tipo do campo.
	 */
	public FieldType getFieldType() {
		return fieldType;
	}

	/**
	 * Atribui o tipo do campo da constante.
	 *
	 * @param fieldType Tipo do campo.
	 */
	public void setFieldType(FieldType fieldType) {
		getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
	}

	/**
	 * Retorna o valor do campo.
	 *
	 * @return Valor do campo.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Atribui o valor da constante.
	 *
	 * @param value Valor.
	 */
	public void setValue(String value) {
		getProperties().getById(PROP_VALUE).setValue(value);
	}

	/**
	 * Retorna o valor do nó convertido de acordo com o tipo do campo.
	 *
	 * @return Valor do campo.
	 * @throws InvalidValueException Se o valor não puder ser convertido.
	 */
	public Object getParsedValue() throws InvalidValueException {
		// Null or empty text returns null without parsing, so an empty constant is valid for every
		// field type.
		if (value == null || value.isEmpty()) {
			return null;
		}
		return FieldUtil.parseFieldValue(fieldType, value);
	}

	/**
	 * Retorna a lista dos tipos possíveis.
	 *
	 * @return Tipos possíveis.
	 */
	public static List<FieldType> getPossibleFieldTypes() {
		return possibleFieldTypes;
	}

	/**
	 * @see AbstractNode#getPossiblePropertyValues(String)
	 */
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (PROP_FIELD_TYPE.equals(propertyId)) {
			return getPossibleFieldTypes();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	/**
	 * @see AbstractNode#validate()
	 */
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		// The node is marked invalid before parsing, so a failed parse leaves it invalid. Any
		// exception from parsing is wrapped with this node.
		setValid(false);
		try {
			getParsedValue();
		} catch (Exception ex) {
			throw new InvalidNodeException(this, ex);
		}
		setValid(true);
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		return getFieldType();
	}

	/**
	 * @see Node#getDescription()
	 */
	@Override
	public String getDescription() {
		if (value == null || value.isEmpty()) {
			return CoreBundle.getString("ConstantValue.description");
		} else {
			// Numeric and boolean values are shown bare and all other types quoted. For example,
			// 42 is shown as 42 and abc as "abc".
			if (FieldUtil.isNumericOrBooleanType(fieldType)) {
				return value;
			} else {
				return "\"" + value + "\"";
			}
		}
	}

	/**
	 * A constant reads no field, so it requires none.
	 */
	@Override
	public ListMap<? extends Field> doGetRequiredFields() {
		return ListMaps.emptyListMap();
	}

}
