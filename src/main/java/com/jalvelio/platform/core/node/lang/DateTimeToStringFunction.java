/*
 * Function node that takes one date-time input and declares a string result. A text property holds
 * the pattern, which is stored in a private field and is read and written through the Property
 * registered in initProperties. setPattern also goes through that property. The node declares no
 * required fields.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Converte uma data e hora para uma string.
 * 
 *
 */
@ClassId("DateTimeToStringFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png"
)
public class DateTimeToStringFunction extends Function {

	/**
	 * Id da propriedade padrão.
	 */
	public static final String PROP_PATTERN = "pattern";

	/**
	 * Backing value of PROP_PATTERN; within this class it is written only by the property's
	 * doSetValue.
	 */
	private String pattern;

	public DateTimeToStringFunction() {
	}

	/**
	 * @see AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// The third argument is the property's default pattern text.
		prop = new Property(PROP_PATTERN, PropertyType.TEXT, "DD/MM/YYYY HH:NN:SS") {
			@Override
			protected Object doGetValue() {
				return pattern;
			}

			@Override
			protected void doSetValue(Object value) {
				pattern = (String) value;
			}
		};
		prop.setName(CoreBundle.getString("DateTimeToStringFunction.PROP_PATTERN"));
		getProperties().add(prop);
	}

	/**
	 * @see AbstractFunction#initInputs()
	 */
	@Override
	public void initInputs() {
		super.initInputs();
		// The input is declared as DATE_TIME while the result is STRING; the input label comes
		// from CoreBundle.
		getInputs().add(new Input(CoreBundle.getString("DateTimeToStringFunction.INPUT"), FieldType.DATE_TIME));
	}

	/**
	 * Retorna o padrão.
	 *
	 * @return Padrão.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Atribui o padrão.
	 *
	 * @param pattern Padrão da data.
	 */
	public void setPattern(String pattern) {
		// Routes the change through the registered property instead of assigning the field, so it
		// relies on initProperties having added PROP_PATTERN. The field then changes through
		// doSetValue.
		getProperties().getById(PROP_PATTERN).setValue(pattern);
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		return FieldType.STRING;
	}

	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}

}
