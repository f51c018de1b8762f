/*
 * Holds a SQL text and the id of the JDBC connection it belongs to, both stored through Property
 * objects. The connection is resolved by id from the JDBC connections of the global Connections
 * node; while optimized the result is cached, and both a new id and initOptimized clear that
 * cache. getPossiblePropertyValues offers those JDBC connections as the choices for the connection
 * property.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.connection.Connections;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Tarefa de comando SQL associada a uma determinada conexão JDBC.
 * 
 */
@ClassId("SqlCommand")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/SqlCommand_16x16.gif")
public final class SqlCommand extends AbstractDocumentedTask implements Task {

	public static final String PROP_JDBC_CONNECTION_ID = "jdbcConnectionId";
	public static final String PROP_SQL = "sql";
	
	private String jdbcConnectionId;
	
	private String sql;
	
	private JdbcConnection cachedJdbcConnection;
	
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        
        prop = new Property(PROP_JDBC_CONNECTION_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				
				return jdbcConnectionId;
			}

			@Override
			protected void doSetValue(Object newValue) {

				jdbcConnectionId = (String)newValue;
				// Clearing the cache makes the next optimized lookup use the new id instead of
				// returning the connection found for the old one.
				cachedJdbcConnection = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {

				return getJdbcConnection();
			}
        };
        prop.setName(CoreBundle.getString("SqlCommand.PROP_JDBC_CONNECTION_ID"));
        getProperties().add(prop);
        
        prop = new Property(PROP_SQL, PropertyType.TEXT, "") {

			@Override
			protected Object doGetValue() {

				return sql;
			}

			@Override
			protected void doSetValue(Object newValue) {

				sql = (String)newValue;
			}
        };
        prop.setName(CoreBundle.getString("SqlCommand.PROP_SQL"));
        getProperties().add(prop);
    }

    public JdbcConnection getJdbcConnection() {
    	
    	// A null lookup result is not cached, so it is retried on each call while optimized.
    	if (isOptimized()) {
    		
    		if (cachedJdbcConnection == null) {
    	        Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
    	        cachedJdbcConnection = connections.getJdbcConnections().getById(jdbcConnectionId);    			
    		}
    		
    		return cachedJdbcConnection;
    	} else {

	        Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
	        return connections.getJdbcConnections().getById(jdbcConnectionId);
    	}
    }
    
    /**
     * Drops the cached connection before the superclass's own initialization runs.
     */
    protected void initOptimized() {

    	this.cachedJdbcConnection = null;
    	
    	super.initOptimized();
    }
    
    public String getSql() {
        return sql;
    }

    public void setJdbcConnection(JdbcConnection jdbcConnection) {
    	setJdbcConnectionId(jdbcConnection.getId());
    }
    
    protected String getJdbcConnectionId() {
		return jdbcConnectionId;
	}

	protected void setJdbcConnectionId(String jdbcConnectionId) {

		this.getProperties().getById(PROP_JDBC_CONNECTION_ID).setValue(jdbcConnectionId);
	}

	public void setSql(String sql) {

		this.getProperties().getById(PROP_SQL).setValue(sql);
	}

	@Override
    public List getPossiblePropertyValues(String propertyId) {
    	
    	// Only the connection property has a candidate list here, taken from the global
    	// Connections node; other ids go to the superclass.
    	if (propertyId.equals(PROP_JDBC_CONNECTION_ID)) {
            Connections connections = getNodeRegistry().getGlobalNode(Connections.class);
            return connections.getJdbcConnections();
    	}
    	
    	return super.getPossiblePropertyValues(propertyId);
    }
}
