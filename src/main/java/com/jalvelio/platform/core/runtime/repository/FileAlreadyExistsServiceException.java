/*
 * Engine exception signalling that a file already exists, carrying only a message.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.engine.EngineException;

public class FileAlreadyExistsServiceException extends EngineException {

	public FileAlreadyExistsServiceException(String message) {
		super(message);
	}
}
