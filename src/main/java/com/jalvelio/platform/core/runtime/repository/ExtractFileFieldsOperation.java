/*
 * Describes a request to extract file fields for a model, carrying the loader, file configuration
 * and path pattern that the executing code reads back through the getters. Only the model's id is
 * handed to the base class; the Model object itself is not kept.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

@ClassId(value = "ExtractFileFieldsOperation")
public class ExtractFileFieldsOperation extends AbstractOperation implements
		Operation, Serializable {

	private FileLoader fileLoader;
	private FileConfig fileConfig;
	private String pathPattern;

	public ExtractFileFieldsOperation(Model model, FileLoader fileLoader,
			FileConfig fileConfig, String pathPattern) {
		// model must be non-null, since its id is read at once.
		super(model.getId());
		this.fileLoader = fileLoader;
		this.fileConfig = fileConfig;
		this.pathPattern = pathPattern;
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

	@Override
	public String getName() {
		// Portuguese display name for this operation.
		return "Obtenção de campos de arquivos.";
	}
}
