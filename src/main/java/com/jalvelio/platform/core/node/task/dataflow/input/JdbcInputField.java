package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Esta classe representa um campo de entrada definido para extrair dados de um banco de dados usando uma conexão JDBC
 * ({@link JdbcConnection JdbcConnection}).
 * </p>
 * 
 */
@ClassId("JdbcInputField")
@NodeSpecification
public class JdbcInputField extends InputField {

	/**
	 * Identificador da propriedade do nome do tipo de campo usado no banco de dados.
	 */
	public static final String PROP_COLUMN_TYPE_NAME = "columnTypeName";

	/**
	 * Identificador da propriedade do tipo do campo de entrada.
	 */
	public static final String PROP_FIELD_TYPE = "fieldType";

	/**
	 * Possibilidades de tipos do campo de entrada.
	 */
	private static List<FieldType> possibleFieldTypes = new ArrayList<>();
	static {
		// These are the only types offered for the field type property. List order is the order
		// getPossiblePropertyValues returns them in.
		possibleFieldTypes.add(FieldType.STRING);
		possibleFieldTypes.add(FieldType.BOOLEAN);
		possibleFieldTypes.add(FieldType.DATE_TIME);
		possibleFieldTypes.add(FieldType.SMALLINT);
		possibleFieldTypes.add(FieldType.BIGINT);
		possibleFieldTypes.add(FieldType.NUMBER);

		// Replaced by an unmodifiable view so callers of getPossibleFieldTypes cannot change the
		// shared list.
		possibleFieldTypes = Collections.unmodifiableList(possibleFieldTypes);
	}

	/**
	 * Nome do tipo do campo de entrada usado no banco de dados (tabela).
	 */
	private String columnTypeName;

	/**
	 * Tipo do campo de entrada.
	 */
	private FieldType fieldType;

	/**
	 * Cria um campo de entrada JDBC.
	 */
	public JdbcInputField() {
		super();
	}

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_COLUMN_TYPE_NAME, PropertyType.TEXT, "") {

			@Override
			protected Object doGetValue() {
				return columnTypeName;
			}

			@Override
			protected void doSetValue(Object newValue) {
				columnTypeName = (String) newValue;
			}

		};

		prop.setName(CoreBundle.getString("JdbcInputField.PROP_COLUMN_TYPE_NAME"));
		getProperties().add(prop);

		// FieldType.STRING is given as the property's default value.
		prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {

			@Override
			protected Object doGetValue() {
				return fieldType;
			}

			@Override
			protected void doSetValue(Object newValue) {
				fieldType = (FieldType) newValue;
			}

		};

		prop.setName(CoreBundle.getString("JdbcInputField.PROP_FIELD_TYPE"));
		getProperties().add(prop);
	}

	/**
	 * Retorna o nome do tipo do campo de entrada usado no banco de dados (tabela).
	 * 
	 * @return O nome do tipo do campo de entrada usado no banco de dados (tabela).
	 */
	public String getColumnTypeName() {
		return columnTypeName;
	}

	/**
	 * Define o nome do tipo do campo de entrada usado no banco de dados (tabela).
	 * 
	 * @param columnTypeName
	 *            Novo nome do tipo do campo de entrada usado no banco de dados (tabela).
	 */
	public void setColumnTypeName(String columnTypeName) {
		getProperties().getById(PROP_COLUMN_TYPE_NAME).setValue(columnTypeName);
	}

	/**
	 * Retorna as possibilidades de tipos do campo de entrada.
	 * 
	 * @return As possibilidades de tipos do campo de entrada.
	 */
	public static List<FieldType> getPossibleFieldTypes() {
		return possibleFieldTypes;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	/**
	 * Define o tipo do campo de entrada.
	 * 
	 * @param fieldType
	 *            Novo tipo do campo de entrada.
	 */
	public void setFieldType(FieldType fieldType) {
		// Set through the property rather than by writing the field directly.
		getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// Only the field type property has a fixed set of choices here; other ids go to the
		// superclass.
		if (PROP_FIELD_TYPE.equals(propertyId)) {
			return getPossibleFieldTypes();
		}

		return super.getPossiblePropertyValues(propertyId);
	}

	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Stored properties whose id contains "enabled" anywhere are ignored on upgrade, since
		// isEnabled always returns true. The match is by substring, not exact id.
		if (!propertyId.contains("enabled")){
			super.upgradeProperty(propertyId, propertyValue);
		}
	}
	
	@Override
	public boolean isEnabled() {
		// Reports enabled whatever an older project stored, in line with the skipped "enabled"
		// upgrade.
		return true;
	}

}
