/*
 * Models an internal database connection limited to DERBY_EMBEDDED or POSTGRESQL, whose type is
 * fixed at creation and shown but not editable. The two converting constructors take only the id
 * and the type from an older node, and this connection never reports itself read-only.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Representa uma conexão com uma base de dados interna.
 */
@ClassId("InternalDatabaseConnection")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcConnection_16x16.gif")
public class InternalDatabaseConnection extends DatabaseConnection {

    private static final List<DatabaseType> possibleDatabaseTypes = Collections
            .unmodifiableList(Arrays.asList(DatabaseType.POSTGRESQL, DatabaseType.DERBY_EMBEDDED));

    public InternalDatabaseConnection() {
    }

    /**
     * Keeps the old node's id; unlike the external conversion, no other property is copied.
     */
    public InternalDatabaseConnection(EmbeddedDerbyJdbcConnection derbyConnection) {
        setId(derbyConnection.getId());
        setDatabaseType(DatabaseType.DERBY_EMBEDDED);
    }

    public InternalDatabaseConnection(PostgreSqlInternalJdbcConnection postgreConnection) {
        setId(postgreConnection.getId());
        setDatabaseType(DatabaseType.POSTGRESQL);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        // Looked up by id after super.initProperties, which must already have registered
        // databaseType; disabling it fixes the type chosen by the constructor.
        getProperties().getById("databaseType").setEnabled(false);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isEmbedded() {
        return getDatabaseType() == DatabaseType.DERBY_EMBEDDED;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        if (propertyId.equals("databaseType")) {
            return getPossibleDatabaseTypes();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    public static List<DatabaseType> getPossibleDatabaseTypes() {
        return possibleDatabaseTypes;
    }
}
