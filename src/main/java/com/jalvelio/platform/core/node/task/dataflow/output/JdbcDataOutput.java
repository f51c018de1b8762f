/*
 * Configures a dataflow output that targets a table reached through a JDBC connection. It keeps a
 * connection id and a table name as editable properties. It also holds a list of JdbcFieldMapping
 * children that bind input fields to table columns, plus four tagged fields (date/time, connection
 * name, table name, total count) that it reports as its own fields. The connection is looked up by
 * id in the global Connections node and is cached only while the node is optimized; setting the id
 * through its property drops the cache. Legacy catalog and schema values arrive through
 * upgradeProperty and are folded into the table name when upgrade runs.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.BasicTaggedField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.connection.Connections;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

@ClassId("JdbcDataOutput")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcDataOutput_16x16.png",
		children = {
			@Child(classId = "BasicTaggedField", editable = false),
			@Child(classId = "JdbcFieldMapping", editable = false) })
public class JdbcDataOutput extends DataOutput {
	
	public static final String PROP_JDBC_CONNECTION_ID = "jdbcConnectionId";
	
	/**
	 * Propriedade depreciada, lida apenas para atualizar modelos antigos.
	 */
	@Deprecated
	private static final String PROP_DB_CATALOG = "dbCatalog";

	/**
	 * Propriedade depreciada, lida apenas para atualizar modelos antigos.
	 */
	@Deprecated
	private static final String PROP_DB_SCHEMA = "dbSchema";
	
	public static final String PROP_DB_TABLE = "dbTable";

	/** Marcador para o campo que conterá a data/hora. */
	private static final String TAG_FIELD_DATE_TIME = "DATE_TIME";

	/** Marcador para o campo que conterá o nome da conexão. */
	private static final String TAG_FIELD_CONNECTION_NAME = "CONNECTION_NAME";

	/** Marcador para o campo que conterá o nome da tabela de referência. */
	private static final String TAG_FIELD_TABLE_NAME = "TABLE_NAME";

	/** Marcador para o campo que conterá a quantidade total de registros persistidos em uma saída. */
	private static final String TAG_FIELD_TOTAL_COUNT = "TOTAL_COUNT";

	/** Identificador da conexão com o banco de dados. */
	private String jdbcConnectionId;

	/**
	 * Nome da tabela no banco de dados.
	 */
	private String dbTable;
	
	/** Mapeamento dos campos mapeados para a tabela do banco de dados. */
	@ChildNode(JdbcFieldMapping.class)
	private ListMap<JdbcFieldMapping> fieldsMappings;

	/** Campo de data/hora desta saída. */
	@ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_DATE_TIME)
	private BasicTaggedField fieldDateTime;

	/** Campo com o nome da conexão com o banco de dados utilizada nesta saída. */
	@ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_CONNECTION_NAME)
	private BasicTaggedField fieldConnectionName;

	/** Campo com o nome da tabela utilizada nesta saída. */
	@ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_TABLE_NAME)
	private BasicTaggedField fieldTableName;

	/** Campo com o total de registros persistidos nesta saída. */
	@ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_TOTAL_COUNT)
	private BasicTaggedField fieldTotalCount;

	// Resolved connection, used only while isOptimized() is true. It is reset to null whenever the
	// connection id property is set, so the next lookup uses the new id.
	private JdbcConnection cachedJdbcConnection;
	
	// Legacy catalog value captured by upgradeProperty and held until upgrade prefixes it to
	// dbTable, after which it goes back to null.
	private String upgradedCatalog;
	
	// Legacy schema value, handled like upgradedCatalog and placed between the catalog and the
	// table name.
	private String upgradedSchema;
	
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Connection id reference; getIdentifiableValue returns the resolved connection via
		// getJdbcConnection rather than the raw id string.
		prop = new Property(PROP_JDBC_CONNECTION_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return jdbcConnectionId;
			}

			@Override
			protected void doSetValue(final Object newValue) {
				jdbcConnectionId = (String) newValue;
				// Clearing the cache here keeps getJdbcConnection from returning the connection
				// for a previous id in optimized mode.
				cachedJdbcConnection = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getJdbcConnection();
			}

		};
		prop.setName(CoreBundle.getString("JdbcDataOutput.PROP_JDBC_CONNECTION_ID")); //$NON-NLS-1$
		getProperties().add(prop);

		prop = new Property(PROP_DB_TABLE, PropertyType.TEXT, "") { //$NON-NLS-1$

			@Override
			protected Object doGetValue() {
				return dbTable;
			}

			@Override
			protected void doSetValue(final Object newValue) {
				dbTable = (String) newValue;
			}

		};
		prop.setName(CoreBundle.getString("JdbcDataOutput.PROP_DB_TABLE")); //$NON-NLS-1$
		getProperties().add(prop);
		
	}

	@Override
	protected void initDefaultChildren() {
		super.initDefaultChildren();

		// Gives each of the four tagged child fields its display name from the resource bundle and
		// its data type: DATE_TIME for the timestamp, STRING for the two names and BIGINT for the
		// total count.
		fieldDateTime.setName(CoreBundle.getString("JdbcDataOutput.fieldDateTime")); //$NON-NLS-1$
		fieldDateTime.setFieldType(FieldType.DATE_TIME);

		fieldConnectionName.setName(CoreBundle.getString("JdbcDataOutput.fieldConnectionName")); //$NON-NLS-1$
		fieldConnectionName.setFieldType(FieldType.STRING);

		fieldTableName.setName(CoreBundle.getString("JdbcDataOutput.fieldTableName")); //$NON-NLS-1$
		fieldTableName.setFieldType(FieldType.STRING);

		fieldTotalCount.setName(CoreBundle.getString("JdbcDataOutput.fieldTotalCount")); //$NON-NLS-1$
		fieldTotalCount.setFieldType(FieldType.BIGINT);
	}

	@Override
	protected ListMap<Field> doGetFields() {
		// Returns a new list on each call holding only the four tagged fields, in the order
		// date/time, connection name, table name, total count; mapping children are not included.
		ListMap<Field> returnList = new ArrayListMap<Field>();

		returnList.add(fieldDateTime);
		returnList.add(fieldConnectionName);
		returnList.add(fieldTableName);
		returnList.add(fieldTotalCount);

		return returnList;
	}

	@Override
	public Field getFieldById(final String id) {
		// Matches the id against the four tagged fields only; any other id, including that of a
		// mapping, returns null.
		if (fieldDateTime.getId().equals(id)) {
			return fieldDateTime;
		}
		else if (fieldConnectionName.getId().equals(id)) {
			return fieldConnectionName;
		}
		else if (fieldTableName.getId().equals(id)) {
			return fieldTableName;
		}
		else if (fieldTotalCount.getId().equals(id)) {
			return fieldTotalCount;
		}
		else {
			return null;
		}
	}
	
	public String getJdbcConnectionId() {
		return jdbcConnectionId;
	}

	public JdbcConnection getJdbcConnection() {
		// In optimized mode the lookup in the global Connections node is done once and then
		// reused; otherwise every call repeats it, so a change to the connection list is seen at
		// once.
		if (isOptimized()) {
			if (cachedJdbcConnection == null) {
				Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
				cachedJdbcConnection = connections.getJdbcConnections().getById(jdbcConnectionId);
			}
			
			return cachedJdbcConnection;
		}
		else {
			Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
			return connections.getJdbcConnections().getById(jdbcConnectionId);
		}
	}

	public void setJdbcConnection(final JdbcConnection jdbcConnection) {
		// Stores only the connection's id, through the property, which also clears the cache; the
		// argument must not be null.
		setJdbcConnectionId(jdbcConnection.getId());
	}

	protected void setJdbcConnectionId(final String jdbcConnection) {
		getProperties().getById(PROP_JDBC_CONNECTION_ID).setValue(jdbcConnection);
	}

	@Override
	public List getPossiblePropertyValues(final String propertyId) {
		// The choices for the connection property are all JDBC connections registered in the
		// global Connections node.
		if (propertyId.equals(PROP_JDBC_CONNECTION_ID)) {
			Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
			return connections.getJdbcConnections();
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	public String getDbTable() {
		return dbTable;
	}

	public void setDbTable(final String dbTable) {
		getProperties().getById(PROP_DB_TABLE).setValue(dbTable);
	}

	public ListMap<JdbcFieldMapping> getFieldMappings() {
		return fieldsMappings;
	}

	public ListMap<Field> getPossibleFieldsForMapping() {
		// Only the first input step's fields are offered; with no input step the result is an
		// empty list.
		if (!getInputSteps().isEmpty()) {
			return getInputSteps().getFirst().getFields();
		}
		else {
			return ListMaps.emptyListMap();
		}
	}

	// Rebinds each mapping that has no resolved field but carries a non-empty table column name,
	// by finding an input field with that same name. For example, a mapping with table field name
	// CUSTOMER_ID and no resolved field is bound to the first input step's field named
	// CUSTOMER_ID. Mappings already resolved, or with no matching field, are left as they are.
	public void updateMappingsReferences() {
		ListMap<Field> possibleFields = getPossibleFieldsForMapping();
		for (JdbcFieldMapping mapping : fieldsMappings) {
			if (mapping.getField() == null
					&& mapping.getTableFieldName() != null
					&& !mapping.getTableFieldName().isEmpty()) {
				Field field = (Field) NodeUtil.getNodeByName(possibleFields, mapping.getTableFieldName(), false);
				if (field != null) {
					mapping.setField(field);
				}
			}
		}
	}

	public BasicTaggedField getFieldConnectionName() {
		return fieldConnectionName;
	}

	public BasicTaggedField getFieldTableName() {
		return fieldTableName;
	}

	public BasicTaggedField getFieldDateTime() {
		return fieldDateTime;
	}

	public BasicTaggedField getFieldTotalCount() {
		return fieldTotalCount;
	}

	@Override
	public void upgradeProperty(String propertyId, final String propertyValue) {
		// The deprecated catalog and schema ids are not passed to the superclass; their values are
		// kept for upgrade to merge into the table name.
		if (propertyId.equals(PROP_DB_CATALOG)) {
			upgradedCatalog = propertyValue;
		}
		else if (propertyId.equals(PROP_DB_SCHEMA)) {
			upgradedSchema = propertyValue;
		}
		else {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

	@Override
	public void upgrade() {
		// Runs only when a legacy catalog or schema was read. Non-empty parts are joined with dots
		// before the table name: catalog SALES, schema dbo and table ORDERS give SALES.dbo.ORDERS,
		// while an empty schema gives SALES.ORDERS.
		if (upgradedCatalog != null || upgradedSchema != null) {
			StringBuilder finalTableValue = new StringBuilder();
			
			if (upgradedCatalog != null 
					&& !upgradedCatalog.isEmpty()) {
				finalTableValue.append(upgradedCatalog);
				finalTableValue.append('.');
			}
			
			if (upgradedSchema != null 
					&& !upgradedSchema.isEmpty()) {
				finalTableValue.append(upgradedSchema);
				finalTableValue.append('.');
			}
			
			finalTableValue.append(dbTable);
			
			dbTable = finalTableValue.toString();
			
			// Clearing both values means a repeated upgrade call does not prefix the table name a
			// second time.
			upgradedCatalog = null;
			upgradedSchema = null;
		}
		
		super.upgrade();
	}
	
}
