/*
 * Session settings that name, by id, the fields whose values are to be loaded.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.runtime.SessionConfig;

public interface FieldValuesSessionConfig extends SessionConfig {
	
    String[] getFieldsToLoadIds();
	
}
