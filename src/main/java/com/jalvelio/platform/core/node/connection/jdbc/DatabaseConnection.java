/*
 * Adds a database-type property to a JDBC connection and derives both embeddedness and the maximum
 * name length from that type. The property's getter and setter read and write the protected
 * databaseType field. Property edits and setDatabaseType therefore share the storage that
 * isEmbedded and getMaxPersistenceNameLength consult.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * Representa uma conexão com uma base de dados de um dos tipos de {@link DatabaseType}. Has no
 * ClassId: the old tag "DatabaseConnection" is read as ExternalDatabaseConnection.
 */
public abstract class DatabaseConnection extends JdbcConnection {

    /**
     * Subclasses may replace the "databaseType" property with their own, reading and writing this
     * field.
     */
    protected DatabaseType databaseType;

    /**
     * Inicializa a propriedade "databaseType".
     */
    @Override
    protected void initProperties() {
        // Runs first so the inherited properties are in the list before databaseType is added to
        // it.
        super.initProperties();

        /**
         * {@link #getDatabaseType() Tipo de banco de dados}
         */
        Property prop = new Property("databaseType", PropertyType.ENUMERATION, DatabaseType.POSTGRESQL) {

            @Override
            protected Object doGetValue() {
                return databaseType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // A value that is not a DatabaseType fails here with a ClassCastException.
                databaseType = (DatabaseType) newValue;
            }
        };
        prop.setName("Tipo de banco de dados");
        getProperties().add(prop);
    }

    /**
     * @return o tipo de banco de dados.
     */
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * Atribui um novo tipo de banco de dados.
     * @param databaseType novo tipo de banco de dados.
     */
    public void setDatabaseType(DatabaseType databaseType) {
        // Goes through the property, so a subclass's doSetValue (e.g. the port reset) also runs.
        getProperties().getById("databaseType").setValue(databaseType);
    }

    @Override
    public boolean isEmbedded() {
        // Only DERBY_EMBEDDED counts as embedded; a null type gives false.
        return databaseType == DatabaseType.DERBY_EMBEDDED;
    }

    /**
     * Maximum length of table and column names for the database type.
     */
    @Override
    public int getMaxPersistenceNameLength() {
        // A null databaseType makes this switch throw NullPointerException. Any type without a
        // case falls to 128; e.g. DERBY_EMBEDDED gives 128, while MYSQL gives 64.
        switch (databaseType) {
            case ORACLE:
            case TERADATA:
                return 30;
            case POSTGRESQL:
            case PIVOTAL_GREENPLUM:
                return 63;
            case MYSQL:
            case AMAZON_AURORA:
            case GOOGLE_CLOUD_SQL:
                return 64;
            default:
                return 128;
        }
    }

}
