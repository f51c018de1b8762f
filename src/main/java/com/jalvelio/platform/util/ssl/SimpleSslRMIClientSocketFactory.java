/*
 * Supplies RMI client sockets from the default SSL socket factory of HttpsURLConnection. The
 * factory is read on every call, so a default set later takes effect for new connections.
 */
package com.jalvelio.platform.util.ssl;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.HttpsURLConnection;

/**
 * Cria sockets SSL para conexões RMI. Usa a SSLSocketFactory padrão de HttpsURLConnection, que é a
 * configurada por AppSslSecurity, de modo que o certificado do serviço é verificado pelo mesmo
 * TrustManager.
 */
public class SimpleSslRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(host, port);
    }

    /**
     * Todas as instâncias são iguais, o que permite ao RMI reaproveitar as conexões.
     */
    @Override
    public boolean equals(Object obj) {
        // Uses class equality rather than instanceof, so a subclass instance never equals this
        // one. hashCode uses the same class, which keeps equal objects on equal hashes.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
