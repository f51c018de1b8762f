/*
 * Configures the process-wide HTTPS defaults of HttpsURLConnection in one of two mutually
 * exclusive modes, chosen once per process. Restricted mode builds a TLS context around a
 * RestrictedTrustManager kept in a static field, so that registerTrustedHost can later add host
 * and port pairs to it. Development mode installs a TLS context with AcceptAllX509TrustManager and
 * a hostname verifier that returns true for every name. Every public method is synchronized on the
 * class, so the flags and the trust manager are read and written under one lock.
 */
package com.jalvelio.platform.app.ssl;

import com.jalvelio.platform.util.ssl.AcceptAllX509TrustManager;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class AppSslSecurity {

    /**
     * Assigned only by initRestrictedMode and null otherwise; registerTrustedHost relies on that
     * null to do nothing.
     */
    private static RestrictedTrustManager restrictedTrustManager;

    private static boolean restrictedMode = false;
    private static boolean developmentMode = false;

    private AppSslSecurity() {
    }

    /**
     * Any second init call, in either mode, throws IllegalStateException here, before any global
     * default is touched.
     */
    private static void checkInitialized() {
        if (restrictedMode) {
            throw new IllegalStateException("Already initialized in restricted mode.");
        }
        if (developmentMode) {
            throw new IllegalStateException("Already initialized in development mode.");
        }
    }

    public synchronized static void initRestrictedMode() {
        checkInitialized();

        try {
            try {
                restrictedTrustManager = new RestrictedTrustManager();

                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{restrictedTrustManager}, new SecureRandom());
                // Replaces the JVM-wide default factory, so every HttpsURLConnection created
                // afterwards uses this context, not just connections made by this program's own
                // code.
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (Exception e) {
                throw new RuntimeException("Error configuring default TrustManager.", e);
            }

            // Set only after the factory is installed, so a failure above leaves both flags false
            // and checkInitialized allows another attempt.
            restrictedMode = true;
        } catch (Exception ex) {
            throw new RuntimeException("Error initializing SSL restricted mode.", ex);
        }
    }

    /**
     * Does nothing unless restricted mode was started first; a host registered before
     * initRestrictedMode is not kept anywhere.
     */
    public synchronized static void registerTrustedHost(String host, int port) {
        if (restrictedTrustManager != null) {
            restrictedTrustManager.registerTrustedHost(host, port);
        }
    }

    public synchronized static void initDevelopmentMode() {
        checkInitialized();

        try {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new AcceptAllX509TrustManager()}, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (Exception ex) {
                throw new RuntimeException("Error configuring default TrustManager.", ex);
            }

            try {
                // HostnameVerifier that accepts any host name.
                HostnameVerifier myHv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostName, SSLSession session) {
                        return true;
                    }
                };

                HttpsURLConnection.setDefaultHostnameVerifier(myHv);
            } catch (Exception ex) {
                throw new RuntimeException("Error configuring default HostnameVerifier.", ex);
            }

            // As in restricted mode, the flag is set only once both defaults have been replaced.
            developmentMode = true;
        } catch (Exception ex) {
            throw new RuntimeException("Error initializing SSL development mode.", ex);
        }
    }

}
