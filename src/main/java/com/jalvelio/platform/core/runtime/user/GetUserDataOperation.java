/*
 * Requests the user data stored under one key for one user of a model, as a serializable operation
 * registered under a class ID. The model ID goes to the superclass; the user ID and key are kept
 * unchanged for whoever executes it.
 */
package com.jalvelio.platform.core.runtime.user;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

@ClassId("GetUserDataOperation")
public class GetUserDataOperation extends AbstractOperation implements Operation, Serializable {
    private String userId;
    private String key;
    
    public GetUserDataOperation(String modelId, String userId, String key) {
        super(modelId);
        
        this.userId = userId;
        this.key = key;            
    }

    @Override
    public String getName() {
        // Returns a fixed display name that does not depend on the user or the key.
        return "Leitura de dados de usuário";
    }

    public String getUserId() {
        return userId;
    }

    public String getKey() {
        return key;
    }

}
