/*
 * Decides whether a TLS certificate chain is trusted. It first defers to the JVM's default X509
 * trust manager. For server checks that carry a Socket or SSLEngine, it skips that check when the
 * peer's host and port were registered. Registered peers are kept as "host:port" strings in a set
 * shared across threads, so registration and lookup are synchronized. Client checks, and server
 * checks without connection details, always go to the default manager.
 */
package com.jalvelio.platform.app.ssl;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TrustManager do modo restrito: aceita os certificados confiáveis para a JVM e, além deles,
 * qualquer certificado dos servidores (host e porta) registrados como confiáveis.
 */
class RestrictedTrustManager extends X509ExtendedTrustManager {

    /**
     * First X509TrustManager from the platform default factory; every non-bypassed check is
     * delegated to it.
     */
    private final X509TrustManager defaultTrustManager;
    /**
     * Keys built as host + ":" + port, e.g. registerTrustedHost("srv", 8443) stores "srv:8443"; a
     * duplicate registration leaves the set unchanged.
     */
    private final Set<String> trustedHosts = new HashSet<>();

    public RestrictedTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the JVM's default trust material.
        factory.init((KeyStore) null);
        X509TrustManager trustManager = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tm;
                break;
            }
        }
        // Construction fails when the factory offers no X509 manager, so defaultTrustManager is
        // never null afterwards.
        if (trustManager == null) {
            throw new IllegalStateException("X509TrustManager não encontrado.");
        }
        this.defaultTrustManager = trustManager;
    }

    /**
     * Registra um servidor cujo certificado é sempre aceito.
     *
     * @param host Nome do servidor.
     * @param port Porta do servidor.
     */
    public synchronized void registerTrustedHost(String host, int port) {
        trustedHosts.add(host + ":" + port);
    }

    /**
     * A null host is rejected up front; without that check, "null:443" would match a host
     * registered under the literal name "null".
     */
    private synchronized boolean isTrustedHost(String host, int port) {
        return host != null && trustedHosts.contains(host + ":" + port);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        // Either the resolved host name or the textual IP may match the registration, so a peer
        // registered by name or by address is accepted. With no socket or no address, the default
        // check runs.
        if (socket == null || socket.getInetAddress() == null
                || !(isTrustedHost(socket.getInetAddress().getHostName(), socket.getPort())
                || isTrustedHost(socket.getInetAddress().getHostAddress(), socket.getPort()))) {
            checkServerTrusted(chain, authType);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        // The SSLEngine path matches only getPeerHost, which is null when the engine was created
        // without peer information, so such handshakes always get the default check.
        if (engine == null || !isTrustedHost(engine.getPeerHost(), engine.getPeerPort())) {
            checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
