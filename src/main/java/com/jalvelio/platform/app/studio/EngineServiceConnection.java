/*
 * Parses a connection string into a protocol, host and port once, in the constructor, and then
 * only exposes them. The prefix picks the protocol and its default port: 80 for http, 443 for
 * https, and 1976 for rmi or for a string with no prefix. An optional ":port" after the host
 * overrides that default.
 */
package com.jalvelio.platform.app.studio;

class EngineServiceConnection {

    public static final String PROTOCOL_HTTP_PREFIX = "http://";
    public static final String PROTOCOL_HTTPS_PREFIX = "https://";
    public static final String PROTOCOL_RMI_PREFIX = "rmi://";

    private String url;

    private EngineServiceConnectionProtocol protocol;
    private String host;
    private int port;

    /**
     * url must not be null, since startsWith is called on it directly.
     */
    public EngineServiceConnection(String url) throws IllegalArgumentException {
        this.url = url;

        String address = "";

        if (url.startsWith(PROTOCOL_HTTP_PREFIX)) {
            this.protocol = EngineServiceConnectionProtocol.HTTP;
            address = url.substring(PROTOCOL_HTTP_PREFIX.length());
            this.port = 80;
        } else if (url.startsWith(PROTOCOL_HTTPS_PREFIX)) {
            this.protocol = EngineServiceConnectionProtocol.HTTPS;
            address = url.substring(PROTOCOL_HTTPS_PREFIX.length());
            this.port = 443;
        } else if (url.startsWith(PROTOCOL_RMI_PREFIX)) {
            this.protocol = EngineServiceConnectionProtocol.RMI;
            address = url.substring(PROTOCOL_RMI_PREFIX.length());
            this.port = 1976;
        } else {
            // RMI is the default protocol when there is not a protocol.
            this.protocol = EngineServiceConnectionProtocol.RMI;
            address = url;
            this.port = 1976;
        }

        if (address.isEmpty()) {
            throw new IllegalArgumentException("Endereço de conexão inválido.");
        }

        String[] addressParts = address.split(":");
        this.host = addressParts[0];

        if (addressParts.length > 1) {
            try {
                // A NumberFormatException for input like "h:abc" is a subclass of
                // IllegalArgumentException, so it is caught here and rethrown with the readable
                // message.
                this.port = Integer.valueOf(addressParts[1]);
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException("Endereço de conexão com porta inválida: '" + addressParts[1] + "'");
            }
            // The accepted range is 0 to 65535 inclusive, so port 0 passes.
            if (this.port < 0 || this.port > 65535) {
                throw new IllegalArgumentException("Endereço de conexão com porta inválida: '" + addressParts[1] + "'");
            }
        }
    }

    public String getUrl() {
        return this.url;
    }

    public EngineServiceConnectionProtocol getProtocol() {
        return this.protocol;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

}
