/*
 * Engine exception signalling that a requested file was not found, carrying only a message.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.engine.EngineException;

public class NoSuchFileServiceException extends EngineException {

	public NoSuchFileServiceException(String message) {
		super(message);
	}

}
