/*
 * Immutable, serializable login credentials. The core version comes from CoreConstants.VERSION
 * when the object is built, so it reports the version of the code that created it.
 */
package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.core.CoreConstants;

import java.io.Serializable;

/**
 * Credenciais de autenticação. Leva a versão do core do cliente, que o engine compara com a sua.
 */
public class UserLogin implements Serializable {

    private final String id;
    private final String password;
    private final String coreVersion;

    public UserLogin(String id, String password) {
        this.id = id;
        this.password = password;
        // Not a constructor parameter, so callers cannot choose the version that is sent.
        this.coreVersion = CoreConstants.VERSION;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

}
