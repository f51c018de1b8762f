/*
 * Describes a request to read raw text lines for a model id with only a path pattern and a maximum
 * line count, unlike the preview operation, which also carries a loader and file configuration.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

@ClassId(value = "GetTextFileLinesOperation")
public class GetTextFileLinesOperation extends AbstractOperation implements Operation, Serializable {
	
	private String pathPattern;
	private int maxLines;
	
	public GetTextFileLinesOperation(String modelId, String pathPattern, int maxLines) {
		// Only the model id goes to the base class; maxLines is stored as given without range
		// checks.
		super(modelId);
		this.pathPattern = pathPattern;
		this.maxLines = maxLines;
	}

	public String getPathPattern() {
		return pathPattern;
	}

	public int getMaxLines() {
		return maxLines;
	}


	@Override
	public String getName() {
		return "Obtenção de linhas de arquivo texto.";
	}
}
