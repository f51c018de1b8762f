package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;

/**
 * Representa uma conexão com uma base de dados externa por TCP
 */
@Deprecated
public abstract class TcpJdbcConnection extends JdbcConnection {

    /**
     * Subclasses are converted into ExternalDatabaseConnection, which copies properties by id.
     * These ids must keep matching the PROP_ constants there.
     */
    public static final String PROP_HOST = "host";
    public static final String PROP_PORT = "port";
    public static final String PROP_USER_NAME = "userName";
    public static final String PROP_PASSWORD = "password";
    public static final String PROP_DATABASE_NAME = "databaseName";
    private String host;
    private Integer port;
    private String userName;
    private String password;
    private String databaseName;

    /**
     * Inicializa as propriedades "host", "port", "userName", "password" e "databaseName".
     */
    @Override
    protected void initProperties() {
        // Called first so the inherited properties exist before these are added.
        super.initProperties();

        Property prop = null;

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
        prop.setName("Nome ou IP do Servidor");
        getProperties().add(prop);
        /**
         * {@link #getPort() Porta}
         */
        prop = new Property(PROP_PORT, PropertyType.NUMBER, getDefaultPort()) {

            @Override
            protected Object doGetValue() {
                return port;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                Integer intValue = (Integer) newValue;
                // Valid TCP ports only, 1 to 65535. The field is assigned after the check.
                PropertyValueUtil.validateIntValue(this, intValue, 1, 65535);
                port = intValue;
            }
        };
        prop.setName("Porta");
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
        prop.setName("Usuário");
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
        prop.setName("Senha");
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
        prop.setName("Base de dados");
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
     * @param newVal novo nome ou IP do servidor.
     */
    public void setHost(String newVal) {
        // Setters go through the Property so the port check also applies to programmatic changes.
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
     * @param newVal nova porta.
     */
    public void setPort(Integer newVal) throws InvalidPropertyValueException {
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
     * @param newVal novo nome da base de dados.
     */
    public void setDatabaseName(String newVal) {
        getProperties().getById(PROP_DATABASE_NAME).setValue(newVal);
    }

    /**
     * Used as the default of the port property.
     */
    protected abstract int getDefaultPort();

    @Override
    public boolean isEmbedded() {
        // Connections of this kind are never embedded.
        return false;
    }

    @Override
    public boolean isReadOnly() {
        // Always read-only. The ExternalDatabaseConnection made from one is writable when its
        // mapped type is a storage type, e.g. SqlServerJdbcConnection becomes SQL_SERVER.
        return true;
    }

}
