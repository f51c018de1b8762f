/*
 * Holds the settings of an FTP-family connection: host, port, protocol, user name, password, data
 * mode and timeout. Each value lives in a private field that is read and written only through a
 * Property registered in initProperties, so the public setters run the same range checks and side
 * effects as edits made through the property list. Changing the protocol can move the port to the
 * new protocol's default port. The two enumeration properties offer their choices from fixed lists
 * built once per class.
 */
package com.jalvelio.platform.core.node.connection.ftp;

import com.jalvelio.platform.core.node.AbstractDocumentedNode;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@ClassId("FtpConnection")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FtpConnection_16x16.png")
public class FtpConnection extends AbstractDocumentedNode implements DocumentedNode {

    public static final String PROP_HOST = "host";

    public static final String PROP_USER_NAME = "userName";

    public static final String PROP_PASSWORD = "password";

    public static final String PROP_DATA_MODE = "dataMode";

    public static final String PROP_PORT = "port";

    public static final String PROP_PROTOCOL = "protocol";

    public static final String PROP_TIMEOUT = "timeout";

    /**
     * Unmodifiable list of every FtpDataMode constant in declaration order, built once at class
     * load and returned as the choices for the data mode property.
     */
    private static final List<FtpDataMode> possibleDataModes;
    static {
        List<FtpDataMode> dataModes = Arrays.asList(FtpDataMode.values());
        possibleDataModes = Collections.unmodifiableList(dataModes);
    }

    /**
     * Same for FtpProtocol, holding FTP, SFTP, FTPES and FTPS in that order.
     */
    private static final List<FtpProtocol> possibleProtocol;
    static {
        List<FtpProtocol> ftpProtocol = Arrays.asList(FtpProtocol.values());
        possibleProtocol = Collections.unmodifiableList(ftpProtocol);
    }

    private String host;

    private String userName;

    private String password;

    private FtpDataMode dataMode;

    private Integer port;

    private FtpProtocol protocol;

    private int timeout;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        prop = new Property(PROP_HOST, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return host;
            }

            @Override
            protected void doSetValue(Object newValue) {
                host = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FtpConnection.PROP_HOST"));
        getProperties().add(prop);

        // Port is registered before protocol so the protocol setter can find it. Default is 21;
        // values outside 1 to 65535 are rejected by validateIntValue before the field changes.
        prop = new Property(PROP_PORT, PropertyType.NUMBER, 21) {
            @Override
            protected Object doGetValue() {
                return port;
            }

            @Override
            protected void doSetValue(Object newValue) {
                Integer intValue = (Integer) newValue;
                PropertyValueUtil.validateIntValue(this, intValue, 1, 65535);
                port = intValue;
            }
        };
        prop.setName(CoreBundle.getString("FtpConnection.PROP_PORT"));
        getProperties().add(prop);

        prop = new Property(PROP_PROTOCOL, PropertyType.ENUMERATION, FtpProtocol.FTP) {
            @Override
            protected Object doGetValue() {
                return protocol;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The protocol field still holds the old value here, so the comparison uses the
                // previous protocol's default port, and the field is updated only afterwards. The
                // port follows the protocol only while it still equals the old default, so a
                // custom port is kept. Example: FTP with port 21 switched to SFTP sets port 22,
                // while port 2121 stays 2121. While protocol is still null, the old default counts
                // as 21.
                FtpProtocol newProtocol = (FtpProtocol) newValue;
                Property portProp = getProperties().getById(PROP_PORT);
                // The port adjustment is skipped when no port property is registered.
                if (portProp != null) {
                    if (port.intValue() == getDefaultPort(protocol)) {
                        portProp.setValue(getDefaultPort(newProtocol));
                    }
                }
                protocol = newProtocol;
            }
        };
        prop.setName(CoreBundle.getString("FtpConnection.PROP_PROTOCOL"));
        getProperties().add(prop);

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
        prop.setName(CoreBundle.getString("FtpConnection.PROP_USER_NAME"));
        getProperties().add(prop);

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
        prop.setName(CoreBundle.getString("FtpConnection.PROP_PASSWORD"));
        getProperties().add(prop);

        prop = new Property(PROP_DATA_MODE, PropertyType.ENUMERATION, FtpDataMode.PASSIVE) {
            @Override
            protected Object doGetValue() {
                return dataMode;
            }

            @Override
            protected void doSetValue(Object newValue) {
                dataMode = (FtpDataMode) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FtpConnection.PROP_DATA_MODE"));
        getProperties().add(prop);

        // Default is 20; values outside 1 to 3600 are rejected before the field changes.
        prop = new Property(PROP_TIMEOUT, PropertyType.NUMBER, 20) {
            @Override
            protected Object doGetValue() {
                return timeout;
            }

            @Override
            protected void doSetValue(Object newValue) {
                Integer intValue = (Integer) newValue;
                PropertyValueUtil.validateIntValue(this, intValue, 1, 3600);
                timeout = intValue;
            }
        };
        prop.setName(CoreBundle.getString("FtpConnection.PROP_TIMEOUT"));
        getProperties().add(prop);
    }

    private int getDefaultPort(FtpProtocol protocol) {
        // Maps FTP, FTPS and FTPES to 21 and SFTP to 22. Null maps to 21, which covers the first
        // protocol assignment. Any constant not listed in the switch throws a RuntimeException.
        if (protocol != null) {
            switch (protocol) {
                case FTP: case FTPS: case FTPES:
                    return 21;
                case SFTP:
                    return 22;
                default:
                    throw new RuntimeException("Unsupported FTP protocol: " + protocol);
            }
        }
        return 21;
    }

    public String getHost() {
        return host;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public FtpDataMode getDataMode() {
        return dataMode;
    }

    public Integer getPort() {
        return port;
    }

    public FtpProtocol getFtpProtocol() {
        return protocol;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Like every setter below, this writes through the registered Property, so doSetValue's range
     * checks and the protocol-to-port rule run.
     */
    public void setHost(String host) {
        getProperties().getById(PROP_HOST).setValue(host);
    }

    public void setUserName(String userName) {
        getProperties().getById(PROP_USER_NAME).setValue(userName);
    }

    public void setPassword(String password) {
        getProperties().getById(PROP_PASSWORD).setValue(password);
    }

    public void setDataMode(FtpDataMode dataMode) {
        getProperties().getById(PROP_DATA_MODE).setValue(dataMode);
    }

    public void setPort(Integer port) {
        getProperties().getById(PROP_PORT).setValue(port);
    }

    public void setFtpProtocol(FtpProtocol protocol) {
        getProperties().getById(PROP_PROTOCOL).setValue(protocol);
    }

    public void setTimeout(int timeout) {
        getProperties().getById(PROP_TIMEOUT).setValue(timeout);
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_DATA_MODE.equals(propertyId)) {
            return possibleDataModes;
        } else if (PROP_PROTOCOL.equals(propertyId)) {
            return possibleProtocol;
        }
        return super.getPossiblePropertyValues(propertyId);
    }
}
