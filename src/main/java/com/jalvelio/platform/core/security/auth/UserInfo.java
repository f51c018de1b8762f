/*
 * Serializable user record for clients, holding id, name and group id and no password field. Every
 * field is mutable and starts null with the no-argument constructor.
 */
package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;

import java.io.Serializable;

/**
 * Dados de um usuário visíveis ao cliente (sem a senha). Na atualização de um usuário, nome ou
 * grupo nulos significam "sem alteração".
 */
public class UserInfo extends AbstractNoListenerIdentifiable implements Serializable {

    private String id;
    private String name;
    private String groupId;

    /**
     * Fields stay null until set, which in an update leaves the user's name and group unchanged.
     */
    public UserInfo() {
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
