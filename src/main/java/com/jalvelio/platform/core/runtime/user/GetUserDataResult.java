/*
 * Carries a single user data string back as an operation result; the value is stored as given,
 * null included.
 */
package com.jalvelio.platform.core.runtime.user;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;

public class GetUserDataResult implements OperationResult, Serializable {
    private String userData;

    public GetUserDataResult(String userData) {
        this.userData = userData;
    }

    public String getUserData() {
        return userData;
    }

}
