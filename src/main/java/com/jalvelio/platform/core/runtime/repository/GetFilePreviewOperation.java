/*
 * Describes a file preview request for a model id, bundling the loader, file configuration, path
 * pattern and a line limit that the executing code reads through the getters. The fields are
 * private with no setters, so the object does not change after construction.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

@ClassId(value = "GetFilePreviewOperation")
public class GetFilePreviewOperation extends AbstractOperation implements Operation, Serializable {

	private FileLoader fileLoader;
	private FileConfig fileConfig;
	private String pathPattern;
	private int maxLines;

	public GetFilePreviewOperation(String modelId, FileLoader fileLoader, FileConfig fileConfig, String pathPattern, int maxLines) {
		super(modelId);
		this.fileLoader = fileLoader;
		this.fileConfig = fileConfig;
		this.pathPattern = pathPattern;
		// maxLines is kept without a range check, so zero or negative values reach the consumer
		// unchanged.
		this.maxLines = maxLines;
	}



	public FileLoader getFileLoader() {
		return fileLoader;
	}

	public FileConfig getFileConfig() {
		return fileConfig;
	}

	public String getPathPattern() {
		return pathPattern;
	}

	public int getMaxLines() {
		return maxLines;
	}



	@Override
	public String getName() {
		// Portuguese display name for this operation.
		return "Obtenção de preview de arquivo.";
	}
	
	
}
