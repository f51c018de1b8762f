/*
 * Serializable session settings that name the model the session works on.
 */
package com.jalvelio.platform.core.runtime;

import java.io.Serializable;

public interface SessionConfig extends Serializable {

	public String getModelId();
}
