/*
 * Reports the outcome of a user data save as one boolean flag, set at construction and read
 * through isOk.
 */
package com.jalvelio.platform.core.runtime.user;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;

public class SaveUserDataResult implements OperationResult, Serializable {
    private boolean ok;
    
    public SaveUserDataResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
    
}
