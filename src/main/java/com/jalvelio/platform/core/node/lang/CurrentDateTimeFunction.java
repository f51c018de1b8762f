/*
 * Function node with no inputs and a date-time result, plus one flag property, enableMilliseconds.
 * The flag's value lives in a private field that is read and written through the anonymous
 * Property registered in initProperties. The node reports no required fields.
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
 * Retorna a data e hora atuais.
 * 
 *
 */
@ClassId("CurrentDateTimeFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png"
)
public class CurrentDateTimeFunction extends Function {

	/**
	 * Id da propriedade habilitar milissegundos.
	 */
	public static final String PROP_ENABLE_MILLISECONDS = "enableMilliseconds";

	/**
	 * Backing store for the PROP_ENABLE_MILLISECONDS flag; within this class it is written only by
	 * the property's doSetValue.
	 */
	private boolean enableMilliseconds;

	public CurrentDateTimeFunction() {
	}

	/**
	 * @see AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		// The parent's properties are registered first, so this flag is added after any inherited
		// properties.
		super.initProperties();

		Property prop = null;

		// Boolean.TRUE is the property's default value.
		prop = new Property(PROP_ENABLE_MILLISECONDS, PropertyType.FLAG, Boolean.TRUE) {
			@Override
			protected Object doGetValue() {
				return enableMilliseconds;
			}

			@Override
			protected void doSetValue(Object value) {
				// The cast unboxes to boolean, so the value passed in must be a non-null Boolean.
				enableMilliseconds = (Boolean) value;
			}
		};
		prop.setName(CoreBundle.getString("CurrentDateTimeFunction.PROP_ENABLE_MILLISECONDS"));
		getProperties().add(prop);
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		return FieldType.DATE_TIME;
	}

	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}

}
