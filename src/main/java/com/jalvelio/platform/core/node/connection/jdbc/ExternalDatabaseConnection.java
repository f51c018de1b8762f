/*
 * Models a connection to an external database reached by host and port, with its settings exposed
 * as editable properties. initProperties registers one Property per setting, each an anonymous
 * class that reads and writes a field of this object; getters read the fields, while setHost,
 * setPort and the other setters go through getById(...).setValue and so pass any checks in
 * doSetValue. Changing the database type also moves the port to the new type's default when the
 * port still holds the old default. A second constructor turns an older TcpJdbcConnection node
 * into this class by choosing a type from its class and copying its properties by id.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Representa uma conexão com uma base de dados externa por TCP
 */
@ClassId("ExternalDatabaseConnection")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcConnection_16x16.gif")
public class ExternalDatabaseConnection extends DatabaseConnection {

    public static final String PROP_HOST = "host";
    public static final String PROP_PORT = "port";
    public static final String PROP_USER_NAME = "userName";
    public static final String PROP_PASSWORD = "password";
    public static final String PROP_DATABASE_NAME = "databaseName";
    public static final String PROP_AFTER_LOGON_SQL = "afterLogonSql";
    /**
     * The ten types offered for the databaseType property, wrapped unmodifiable so callers of
     * getPossibleDatabaseTypes cannot change it; DERBY_EMBEDDED is left out, and
     * InternalDatabaseConnection lists it instead.
     */
    private static final List<DatabaseType> possibleDatabaseTypes = Collections.unmodifiableList(
            Arrays.asList(DatabaseType.DERBY, DatabaseType.MYSQL, DatabaseType.ORACLE, DatabaseType.POSTGRESQL,
                    DatabaseType.SQL_SERVER, DatabaseType.JTDS, DatabaseType.TERADATA, DatabaseType.AMAZON_AURORA,
                    DatabaseType.GOOGLE_CLOUD_SQL, DatabaseType.PIVOTAL_GREENPLUM));

    /**
     * Types for which isReadOnly returns false; any type outside these four makes the connection
     * read-only.
     */
    private static final List<DatabaseType> possibleStorageDatabaseTypes = Collections.unmodifiableList(
            Arrays.asList(DatabaseType.SQL_SERVER, DatabaseType.POSTGRESQL, DatabaseType.ORACLE, DatabaseType.TERADATA));

    private String host;
    private Integer port;
    private String userName;
    private String password;
    private String databaseName;
    private String afterLogonSql;

    /**
     * Construtor padrão.
     */
    public ExternalDatabaseConnection() {
    }

    /**
     * Construtor a partir de uma conexão TCP existente
     */
    public ExternalDatabaseConnection(TcpJdbcConnection tcpJdbcConnection) {
        // Picks the type from the concrete class of the old node; a node matching none of these
        // branches keeps this object's current type. The type is set before the loop below, so a
        // port copied from the old node overwrites whatever port the type change leaves.
        if (tcpJdbcConnection instanceof SqlServerJdbcConnection) {
            setDatabaseType(DatabaseType.SQL_SERVER);
        } else if (tcpJdbcConnection instanceof SqlServer7JdbcConnection) {
            setDatabaseType(DatabaseType.JTDS);
        } else if (tcpJdbcConnection instanceof MySqlJdbcConnection) {
            setDatabaseType(DatabaseType.MYSQL);
        } else if (tcpJdbcConnection instanceof PostgreSqlJdbcConnection) {
            setDatabaseType(DatabaseType.POSTGRESQL);
        } else if (tcpJdbcConnection instanceof OracleJdbcConnection) {
            setDatabaseType(DatabaseType.ORACLE);
        } else if (tcpJdbcConnection instanceof TeradataJdbcConnection) {
            setDatabaseType(DatabaseType.TERADATA);
        } else if (tcpJdbcConnection instanceof NetworkDerbyJdbcConnection) {
            setDatabaseType(DatabaseType.DERBY);
        }

        // Copies each property of the old node onto the property with the same id here, so host,
        // port, user name, password and database name carry over through doSetValue, and the port
        // is range-checked again; getById must find every id the old node has.
        for (Property property : tcpJdbcConnection.getProperties()) {
            getProperties().getById(property.getId()).setValue(property.getValue());
        }

    }

    /**
     * Inicializa as propriedades "databaseType", "host", "port", "userName", "password", "databaseName" e
     * "afterLogonSql".
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        /**
         * {@link #getDatabaseType() Tipo de banco de dados}
         */
        prop = new Property("databaseType", PropertyType.ENUMERATION, DatabaseType.MYSQL) {

            @Override
            protected Object doGetValue() {
                return databaseType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                DatabaseType newDatabaseType = (DatabaseType) newValue;
                // muda a porta padrão quando o tipo de banco é alterado
                Property portProp = getProperties().getById(PROP_PORT);
                // The port follows the new type only while it still equals the current type's
                // default; e.g. MYSQL to POSTGRESQL with port 3306 gives 5432, but with port 3307
                // the port stays 3307. The old type must be read before databaseType is
                // overwritten below, and portProp is null-checked because this property is
                // registered before the port property.
                if (portProp != null && port.intValue() == getDefaultPort(databaseType)) {
                    portProp.setValue(getDefaultPort(newDatabaseType));
                }
                databaseType = newDatabaseType;
            }
        };
        prop.setName("Tipo de banco de dados");
        getProperties().add(prop);
        /**
         * {@link #getHost() Nome ou IP do Servidor}
         */
        prop = new Property(PROP_HOST, PropertyType.TEXT, "localhost") {

            @Override
            protected Object doGetValue() {
                return host;
            }

            @Override
            protected void doSetValue(Object newValue) {
                host = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ExternalDatabaseConnection.PROP_HOST"));
        getProperties().add(prop);
        /**
         * {@link #getPort() Porta}
         */
        prop = new Property(PROP_PORT, PropertyType.NUMBER, getDefaultPort(DatabaseType.MYSQL)) {

            @Override
            protected Object doGetValue() {
                return port;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                Integer intValue = (Integer) newValue;
                // Checked against 1 to 65535 before the field is assigned, so a value such as 0 or
                // 70000 is rejected by the validator before it reaches the field.
                PropertyValueUtil.validateIntValue(this, intValue, 1, 65535);
                port = intValue;
            }
        };
        prop.setName(CoreBundle.getString("ExternalDatabaseConnection.PROP_PORT"));
        getProperties().add(prop);
        /**
         * {@link #getUserName() Usuário}
         */
        prop = new Property(PROP_USER_NAME, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return userName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                userName = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ExternalDatabaseConnection.PROP_USER_NAME"));
        getProperties().add(prop);
        /**
         * {@link #getPassword() Senha}
         */
        prop = new Property(PROP_PASSWORD, PropertyType.PASSWORD, "") {

            @Override
            protected Object doGetValue() {
                return password;
            }

            @Override
            protected void doSetValue(Object newValue) {
                password = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ExternalDatabaseConnection.PROP_PASSWORD"));
        getProperties().add(prop);
        /**
         * {@link #getDatabaseName() Base de dados}
         */
        prop = new Property(PROP_DATABASE_NAME, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return databaseName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                databaseName = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ExternalDatabaseConnection.PROP_DATABASE_NAME"));
        getProperties().add(prop);
        /**
         * {@link #getAfterLogonSql() After logon sql}
         */
        prop = new Property(PROP_AFTER_LOGON_SQL, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return afterLogonSql;
            }

            @Override
            protected void doSetValue(Object newValue) {
                afterLogonSql = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ExternalDatabaseConnection.PROP_AFTER_LOGON_SQL"));
        // The only property added in this method that calls setRequired(false).
        prop.setRequired(false);
        getProperties().add(prop);

    }

    /**
     * @return o nome ou IP do servidor.
     */
    public String getHost() {
        return host;
    }

    /**
     * Atribui um novo nome ou IP do servidor.
     *
     * @param newVal novo nome ou IP do servidor.
     */
    public void setHost(String newVal) {
        // Like every setter here, writes through the registered Property rather than the field, so
        // the value passes through that property's doSetValue.
        getProperties().getById(PROP_HOST).setValue(newVal);
    }

    /**
     * @return a porta.
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Atribui uma nova porta.
     *
     * @param newVal nova porta.
     */
    public void setPort(Integer newVal) throws InvalidPropertyValueException {
        // The port property's doSetValue rejects values outside 1 to 65535, which is why this
        // setter declares InvalidPropertyValueException.
        getProperties().getById(PROP_PORT).setValue(newVal);
    }

    /**
     * @return o nome do usuário.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Atribui um novo nome de usuário.
     *
     * @param newVal novo nome de usuário.
     */
    public void setUserName(String newVal) {
        getProperties().getById(PROP_USER_NAME).setValue(newVal);
    }

    /**
     * @return a senha.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Atribui uma nova senha.
     *
     * @param newVal nova senha.
     */
    public void setPassword(String newVal) {
        getProperties().getById(PROP_PASSWORD).setValue(newVal);
    }

    /**
     * @return o nome da base de dados.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Atribui um novo nome da base de dados.
     *
     * @param newVal novo nome da base de dados.
     */
    public void setDatabaseName(String newVal) {
        getProperties().getById(PROP_DATABASE_NAME).setValue(newVal);
    }

    /**
     * @return o script que deve ser executado após o logon.
     */
    public String getAfterLogonSql() {
        return afterLogonSql;
    }

    /**
     * Atribui um novo script de pós-logon.
     *
     * @param afterLogonSql novo script de pós-logon.
     */
    public void setAfterLogonSql(String afterLogonSql) {
        // Uses the literal id, which equals PROP_AFTER_LOGON_SQL.
        getProperties().getById("afterLogonSql").setValue(afterLogonSql);
    }

    /**
     * Gives the port used as a default for each type; SQL_SERVER and JTDS share 1433,
     * AMAZON_AURORA and GOOGLE_CLOUD_SQL share 3306 with MYSQL, and PIVOTAL_GREENPLUM shares 5432
     * with POSTGRESQL. Every DatabaseType constant has a case, so the exception is reached only if
     * a constant is added without one here, and a null type makes the switch throw
     * NullPointerException.
     */
    private int getDefaultPort(DatabaseType type) {
        switch (type) {
            case DERBY:
            case DERBY_EMBEDDED:
                return 1527;
            case MYSQL:
            case AMAZON_AURORA:
            case GOOGLE_CLOUD_SQL:
                return 3306;
            case ORACLE:
                return 1521;
            case POSTGRESQL:
            case PIVOTAL_GREENPLUM:
                return 5432;
            case SQL_SERVER:
                return 1433;
            case JTDS:
                return 1433;
            case TERADATA:
                return 1025;
            default:
                throw new RuntimeException("Unsupported DatabaseType: " + type);
        }
    }

    @Override
    public boolean isReadOnly() {
        // E.g. SQL_SERVER gives false, while JTDS gives true although it shares SQL_SERVER's port.
        return !possibleStorageDatabaseTypes.contains(getDatabaseType());
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        // Only databaseType gets its choices here, the ten-type list; every other id is answered
        // by the superclass.
        if (propertyId.equals("databaseType")) {
            return getPossibleDatabaseTypes();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    public static List<DatabaseType> getPossibleDatabaseTypes() {
        return possibleDatabaseTypes;
    }

    /**
     * Returns the same unmodifiable list that isReadOnly checks.
     */
    public static List<DatabaseType> getPossibleStorageDatabaseTypes() {
        return possibleStorageDatabaseTypes;
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // A stored databaseType value of exactly DatabaseType.POSTEGRESQL is read as POSTGRESQL by
        // setting the field directly rather than through the property, so no port adjustment
        // happens; every other pair goes to the superclass.
        if (propertyId.equals("databaseType") && propertyValue.equals("DatabaseType.POSTEGRESQL")) {
            databaseType = DatabaseType.POSTGRESQL;
        } else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
}
