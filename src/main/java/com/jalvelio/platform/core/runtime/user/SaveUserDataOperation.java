/*
 * Requests that a data string be stored under a key for one user of a model, as a serializable
 * operation registered under a class ID. The model ID goes to the superclass; the user ID, key and
 * data string are held unchanged.
 */
package com.jalvelio.platform.core.runtime.user;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

@ClassId("SaveUserDataOperation")
public class SaveUserDataOperation extends AbstractOperation implements Operation, Serializable {
    private String userId;
    private String key;
    private String userData;
    
    public SaveUserDataOperation(String modelId, String userId, String key, String userData) {
        super(modelId);
        
        this.userId = userId;
        this.key = key;
        this.userData = userData;
    }

    @Override
    public String getName() {
        // Returns a fixed display name, independent of the fields.
        return "Gravação de dados de usuário";
    }

    public String getUserId() {
        return userId;
    }

    public String getKey() {
        return key;
    }

    public String getUserData() {
        return userData;
    }
    
}
