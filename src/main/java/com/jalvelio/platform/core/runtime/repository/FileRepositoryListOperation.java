/*
 * Serializable request that names a model and a path pattern for the repository files to list. It
 * carries only that data and a display name, with no listing logic of its own.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * Lists the repository files that match a path pattern.
 */
@ClassId(value = "FileRepositoryListOperation")
public class FileRepositoryListOperation extends AbstractOperation implements Operation, Serializable {

	private String pathPattern;

	public FileRepositoryListOperation(String modelId, String pathPattern) {
		super(modelId);
		this.pathPattern = pathPattern;
	}

	public String getPathPattern() {
		return pathPattern;
	}

	@Override
	public String getName() {
		// Fixed user-facing label, the same for every instance whatever the pattern.
		return "Listagem de arquivos do repositório.";
	}

}
