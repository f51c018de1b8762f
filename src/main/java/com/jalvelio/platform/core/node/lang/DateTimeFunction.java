package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.TimeZoneUtil;

import java.util.List;

/**
 * Classe base para funções do tipo data/hora.
 * 
 *
 */
public abstract class DateTimeFunction extends Function {

	/**
	 * Id da propriedade máscara de data.
	 */
	public static final String PROP_DATE_MASK = "dateMask";

	/**
	 * Id da propriedade máscara alternativa de data.
	 */
	public static final String PROP_ALTERNATIVE_DATE_MASK = "alternativeDateMask";

	/**
	 * Id da propriedade DefaultTimeZone.
	 */
	public static final String PROP_DEFAULT_TIME_ZONE = "defaultTimeZone";
	
	/**
	 * Id da propriedade do campo com o fuso horário.
	 */
	public static final String PROP_TIME_ZONE_FIELD = "timeZoneField";

	private String dateMask;
	private String alternativeDateMask;
	private String defaultTimeZone;
	private String timeZoneFieldId;
	/**
	 * Filled only when the model is optimized. See getTimeZoneField.
	 */
	private Field cachedTimeZoneField;

	/**
	 * @see AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;
		// Default mask has 19 characters.
		prop = new Property(PROP_DATE_MASK, PropertyType.TEXT, "DD/MM/YYYY HH:NN:SS") {
			@Override
			protected Object doGetValue() {
				return dateMask;
			}

			@Override
			protected void doSetValue(Object value) {
				dateMask = (String) value;
			}
		};
		prop.setName("Máscara da Data");
		getProperties().add(prop);

		// Optional. When set, its length must differ from dateMask (see validate).
		prop = new Property(PROP_ALTERNATIVE_DATE_MASK, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return alternativeDateMask;
			}

			@Override
			protected void doSetValue(Object value) {
				alternativeDateMask = (String) value;
			}
		};
		prop.setName("Máscara Alternativa da Data");
		prop.setRequired(false);
		getProperties().add(prop);
		
		prop = new Property(PROP_DEFAULT_TIME_ZONE, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return defaultTimeZone;
			}

			@Override
			protected void doSetValue(Object value) {
				defaultTimeZone = (String) value;
			}
		};
		prop.setName("Fuso Horário Padrão");
		prop.setRequired(false);
		getProperties().add(prop);
		
		// Stores only the field id. The Field itself is resolved through getIdentifiableValue.
		prop = new Property(PROP_TIME_ZONE_FIELD, PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return timeZoneFieldId;
			}

			@Override
			protected void doSetValue(Object value) {
				timeZoneFieldId = (String) value;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getTimeZoneField();
			}
		};
		prop.setName("Campo com o Fuso Horário");
		prop.setRequired(false);
		getProperties().add(prop);
	}

	@Override
	protected void initOptimized() {
		super.initOptimized();
		cachedTimeZoneField = null;
	}

	/**
	 * @see AbstractFunction#initInputs()
	 */
	@Override
	public void initInputs() {
		super.initInputs();
		//TODO: SUPORTAR TIPOS DIFERENTES DE STRING!
		getInputs().add(new Input("Texto", FieldType.STRING));
	}

	/**
	 * Retorna o padrão da data.
	 *
	 * @return Padrão da data.
	 */
	public final String getDateMask() {
		return dateMask;
	}

	/**
	 * Atribui o padrão da data.
	 *
	 * @param dateMask Padrão da data.
	 */
	public void setDateMask(String dateMask) {
		getProperties().getById(PROP_DATE_MASK).setValue(dateMask);
	}

	/**
	 * Retorna o padrão alternativo da data.
	 *
	 * @return Padrão alternativo da data.
	 */
	public final String getAlternativeDateMask() {
		return alternativeDateMask;
	}

	/**
	 * Atribui o padrão alternativo da data.
	 *
	 * @param alternativeDateMask Padrão alternativo da data.
	 */
	public void setAlternativeDateMask(String alternativeDateMask) {
		getProperties().getById(PROP_ALTERNATIVE_DATE_MASK).setValue(alternativeDateMask);
	}

	/**
	 * Retorna o DefaultTimeZone.
	 *
	 * @return DefaultTimeZone.
	 */
	public String getDefaultTimeZone() {
		return defaultTimeZone;
	}

	/**
	 * Atribui o DefaultTimeZone.
	 *
	 * @param defaultTimeZone DefaultTimeZone.
	 */
	public void setDefaultTimeZone(String defaultTimeZone) {
		getProperties().getById(PROP_DEFAULT_TIME_ZONE).setValue(defaultTimeZone);
	}
	
	/**
	 * Retorna o nó com o campo que possui a tabela com o fuso horário do campo.
	 *
	 * @return Campo com o fuso horário do campo.
	 */
	public Field getTimeZoneField() {
		// caso seja um modelo otimizado para execução
		if (isOptimized()) {
			// In optimized models the field is looked up on the first call and then reused.
			// Otherwise it is looked up on every call, so later changes to the id or the
			// surrounding fields are seen. A null lookup is not cached and is retried on the next
			// call.
			if (cachedTimeZoneField == null) {
				cachedTimeZoneField = doGetTimeZoneField();
			}
			return cachedTimeZoneField;
		} else {
			return doGetTimeZoneField();
		}
	}
	
	private Field doGetTimeZoneField() {
		return FieldProviderUtil.getClosestFieldById(this, timeZoneFieldId);
	}
	
	/**
	 * Atribui o nó com o campo que possui a tabela com o fuso horário do campo.
	 *
	 * @param timeZoneField Nó com o campo.
	 */
	public void setTimeZoneField(Field timeZoneField) {
		// A null field clears the reference by storing an empty id.
		if (timeZoneField == null) {
			setTimeZoneFieldId("");
		} else {
			setTimeZoneFieldId(timeZoneField.getId());
		}
	}

	private void setTimeZoneFieldId(String timeZoneFieldId) {
		getProperties().getById(PROP_TIME_ZONE_FIELD).setValue(timeZoneFieldId);
	}
	
	/**
	 * @see AbstractNode#getPossiblePropertyValues(String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (PROP_TIME_ZONE_FIELD.equals(propertyId)) {
			// Only BIGINT, SMALLINT and STRING fields are offered as the time zone field. With no
			// closest fields the result is an empty list.
			ListMap<? extends Field> fields = FieldProviderUtil.getClosestFields(this);
			if (!fields.isEmpty()) {
				return FieldUtil.getFieldsForTypes(
					fields,
					FieldType.BIGINT,
					FieldType.SMALLINT,
					FieldType.STRING
				);
			} else {
				return ListMaps.emptyListMap();
			}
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
		setValid(false);
		// The two masks must differ in length. The default mask has 19 characters, so an
		// alternative "DD/MM/YYYY" (10) passes, while any 19-character alternative fails.
		if ((!alternativeDateMask.isEmpty()) && (alternativeDateMask.length() == dateMask.length())) {
			throw new InvalidNodeException(
				this,
				"A propriedade '" + getProperties().getById(PROP_ALTERNATIVE_DATE_MASK) + "' deve ter um tamanho diferente da propriedade '" + getProperties().getById(PROP_DATE_MASK) + "'."
			);
		}
		// An empty default time zone skips the check. Otherwise TimeZoneUtil must resolve it
		// without throwing.
		if (!defaultTimeZone.isEmpty()) {
			try {
				TimeZoneUtil.getTimeZone(defaultTimeZone);
			} catch (Exception ex) {
				throwInvalidPropertyValue(getProperties().getById(PROP_DEFAULT_TIME_ZONE), ex);
			}
		}
		setValid(true);
	}
	
	/**
	 * @see TransformationNode#getRequiredFields(ListMap)
	 */
	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
		// The time zone field, when one is set, is the only field required by this function.
		Field timeZoneField = getTimeZoneField();
		if (timeZoneField != null) {
			requiredFields.add(timeZoneField);
		}
	}

}
