/*
 * A storage node that refers to a JDBC connection by its id and checks that each registered
 * element and its persisted fields can be turned into table and column names on that connection.
 * The connection is looked up through the global Connections node on each call, or looked up once
 * and cached while the node is optimized. Setting the connection id property or re-running
 * initOptimized clears that cache. Validation applies length, reserved-word, first-letter and
 * drop-prefix rules to each name, and the embedded and internal flags come from the resolved
 * connection.
 */
package com.jalvelio.platform.core.node.storage;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.connection.Connections;
import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.PictureDateField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.CharUtils;

/**
 * A storage based on an existing JDBC connection ( {@link JdbcConnection} ) 
 *
 * 
 */
@ClassId("JdbcStorage")
@NodeSpecification(
	defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/JdbcStorage_16x16.gif"
	)
final public class JdbcStorage extends Storage {
	
    
	/** Every dropped column will have this prefix. */
    final static public String TO_DROP_COLUMN_PREFIX = "to_drop__";
    
    /**
     * Property ids, used as keys for getProperties().getById in the setters below.
     */
    public static final String PROP_JDBC_CONNECTION_ID = "jdbcConnectionId";	
    public static final String PROP_TABLE_NAME_PREFIX = "tableNamePrefix";

    /**
     * Names refused for any persisted node, on top of the connection's own reserved keywords and
     * functions.
     */
    private static final Set<String> RESERVED_NAMES = new HashSet<>(Arrays.asList("pk"));
    		    
	private String jdbcConnectionId;
	private String tableNamePrefix;

	/**
	 * Only read while the node is optimized. It is cleared when the connection id property is set
	 * and when initOptimized runs.
	 */
	private JdbcConnection cachedJdbcConnection = null;

	@Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop=null;

		// Shows the localized storage name. The property is read-only and disabled, and doSetValue
		// ignores writes.
		prop = new Property("name", PropertyType.TEXT){
			@Override
			protected Object doGetValue() {
				return JdbcStorage.this.getName();
			}
			@Override
			protected void doSetValue(Object newValue) {
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("JdbcStorage.PROP_NAME"));
		getProperties().add(prop);

		// Clearing the cache on write makes the next getJdbcConnection resolve the new id.
		// getIdentifiableValue returns the resolved connection object rather than the id string.
		prop = new Property(PROP_JDBC_CONNECTION_ID,PropertyType.IDENTIFIABLE_REFERENCE,""){
			@Override
			protected Object doGetValue() {
				return jdbcConnectionId;
			}
			@Override
			protected void doSetValue(Object newValue) {
				jdbcConnectionId = (String) newValue;
				cachedJdbcConnection = null;
			}
			@Override
			public Identifiable getIdentifiableValue(){
				return getJdbcConnection();
			}
		};
		prop.setName(CoreBundle.getString("JdbcStorage.PROP_JDBC_CONNECTION_ID"));
		getProperties().add(prop);

		// Optional prefix. checkPersistenceName adds its length to element (table) names only.
		prop = new Property(PROP_TABLE_NAME_PREFIX,PropertyType.PLAIN_LOWERCASE_TEXT,""){
			@Override
			protected Object doGetValue() {
				return JdbcStorage.this.tableNamePrefix;
			}
			@Override
			protected void doSetValue(Object newValue) {
				JdbcStorage.this.tableNamePrefix = (String) newValue;
			}
		};
		prop.setName(CoreBundle.getString("JdbcStorage.PROP_TABLE_NAME_PREFIX"));
		prop.setRequired(false);
		getProperties().add(prop);

	}
	
	/**
	 * @return localized name of this object 
	 */
	@Override
    public String getName() {
		return CoreBundle.getString("JdbcStorage.Name");
	}	

	@Override
	protected void initOptimized() {
		super.initOptimized();
		// Drops the cached connection so it is looked up again after optimization restarts.
		cachedJdbcConnection = null;
	}
    
	/**
	 * @return referenced {@link JdbcConnection} 
	 */
	public JdbcConnection getJdbcConnection() {
		// A lookup that gives null leaves the cache null, so the next call looks it up again. Any
		// other result is kept until the id changes or initOptimized runs.
		if(isOptimized()){
			if(cachedJdbcConnection == null ){
				Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
				cachedJdbcConnection = connections.getJdbcConnections().getById(jdbcConnectionId);
			}
			return cachedJdbcConnection;
		}else{
			Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
			return connections.getJdbcConnections().getById(jdbcConnectionId);
		}
	}
	
	/**
	 * Sets the jdbc connection for this storage
	 * @param jdbcConnection
	 */
	public void setJdbcConnection(JdbcConnection jdbcConnection) {
		// The argument must not be null. It goes through the property setter so the cache is
		// cleared.
		setJdbcConnectionId( jdbcConnection.getId() );
	}
	
	protected String getJdbcConnectionId() {
		return jdbcConnectionId;
	}
	protected void setJdbcConnectionId(String newVal) {
		// Writes through the property rather than the field, so doSetValue also clears
		// cachedJdbcConnection.
		getProperties().getById(PROP_JDBC_CONNECTION_ID).setValue(newVal);
	}    
	@SuppressWarnings("unchecked")
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// For the connection reference, only connections that are not read-only are offered. Any
		// other property is passed to the superclass.
		if( propertyId.equals(PROP_JDBC_CONNECTION_ID) ){
			ArrayList<JdbcConnection> possibleValues = new ArrayList<JdbcConnection>();
			
			Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
			for (JdbcConnection conn : connections.getJdbcConnections()) {
				if( !conn.isReadOnly() )
					possibleValues.add( conn );
			}
			return possibleValues;		
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	public String getTableNamePrefix() {
		return tableNamePrefix;
	}

	public void setTableNamePrefix(String tableNamePrefix) {
		getProperties().getById(PROP_TABLE_NAME_PREFIX).setValue( tableNamePrefix );
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		// The node is marked invalid first and valid only after every name passes, so a thrown
		// InvalidNodeException leaves it invalid.
		setValid(false);
		for (Element el : getNodeRegistry().getNodes(Element.class)) {
			checkPersistenceName(el);
			for (ElementField fld : el.getFields(Element.FieldScope.PERSISTED)) {
				checkPersistenceName(fld);
			}
		}
		setValid(true);
	}

	private void checkPersistenceName(PersistableNode node) throws InvalidNodeException {
		int prefixSize = 0;
		// Only elements count the prefix. For example, prefix "app_" (4 characters) with a
		// 28-character element name gives 32, which fails against a limit of 30. A field with the
		// same 28-character name passes.
		if( node instanceof Element && getTableNamePrefix()!=null && !getTableNamePrefix().isEmpty() ){
			prefixSize = getTableNamePrefix().length(); 
		}
		// With no connection the limit is 0, so any non-empty name fails here.
		if( node.getPersistenceName().length()+prefixSize > getMaxPersistenceNameLength() ){
			String msg;
			if( prefixSize > 0 ){
				msg = CoreBundle.getString("JdbcStorage.MESSAGE_STORAGE_CHARACTER_LIMITED_REACHED_1", node.getProperties().getById("persistenceName").getName(), getTableNamePrefix(), getMaxPersistenceNameLength());
			}else{
				msg = CoreBundle.getString("JdbcStorage.MESSAGE_STORAGE_CHARACTER_LIMITED_REACHED_2", node.getProperties().getById("persistenceName").getName(), getMaxPersistenceNameLength());
			}
			throw new InvalidNodeException(node, msg );
		}
		if( getJdbcConnection().isReservedKeyword(node.getPersistenceName()) || getJdbcConnection().isReservedFunction(node.getPersistenceName()) ){
			throw new InvalidNodeException(node, CoreBundle.getString("JdbcStorage.MESSAGE_STORAGE_UNSUPORTED_NAME_1", node.getProperties().getById("persistenceName").getName(), node.getPersistenceName() ) );
		}
		// "data_fotografia" is accepted only on a PictureDateField. Names in RESERVED_NAMES are
		// refused on every node.
		if( (node.getPersistenceName().equals("data_fotografia") && !(node instanceof PictureDateField)) || RESERVED_NAMES.contains(node.getPersistenceName()) ){
			throw new InvalidNodeException(node, CoreBundle.getString("JdbcStorage.MESSAGE_STORAGE_UNSUPORTED_NAME_2", node.getProperties().getById("persistenceName").getName(), node.getPersistenceName() ) );
		}
		// The first character must be an ASCII letter, so "1total" or "_id" is refused. A null or
		// empty name skips this check.
		if( node.getPersistenceName()!= null && !node.getPersistenceName().isEmpty() ){
	        final char firstChar = node.getPersistenceName().charAt(0);
			if( !CharUtils.isAsciiAlpha(firstChar) ){
				throw new InvalidNodeException(node, CoreBundle.getString("JdbcStorage.MESSAGE_PROPERTY_SHOULD_BE_STARTED_WITH_LETTER", node.getProperties().getById("persistenceName").getName()) );
			}
		}
		// Applies only to Field nodes, so element names may still start with the dropped-column
		// prefix.
		if( node instanceof Field && node.getPersistenceName().startsWith(TO_DROP_COLUMN_PREFIX) ){
            throw new InvalidNodeException(node, CoreBundle.getString("JdbcStorage.MESSAGE_PROPERTY_CAN_NOT_BE_STARTED_WITH_VALUE", node.getProperties().getById("persistenceName").getName(), TO_DROP_COLUMN_PREFIX) );
		}
	}
	
	/**
	 * The name limit set by the connection, or 0 when no connection resolves.
	 */
	private int getMaxPersistenceNameLength(){
		if( getJdbcConnection()!=null ){
			return getJdbcConnection().getMaxPersistenceNameLength();
		}else{
			return 0;
		}
	}

    @Override
    public boolean isEmbedded() {
		// Reports false when no connection resolves.
		if( getJdbcConnection()!=null ){
			return getJdbcConnection().isEmbedded();
		}else{
			return false;
		}
    }

    @Override
    public boolean isInternal() {
		// Internal means the connection is an InternalDatabaseConnection. A null connection fails
		// instanceof and gives false.
		if( getJdbcConnection() instanceof InternalDatabaseConnection ){
            return true;
        }else {
            return false;
        }
    }
	
}
