/*
 * Declares an EngineException subtype built from a message alone, visible only inside the engine
 * package.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.engine.EngineException;

class InvalidStateEngineException extends EngineException {
	
	public InvalidStateEngineException(String message) {
		super(message);
	}
}
