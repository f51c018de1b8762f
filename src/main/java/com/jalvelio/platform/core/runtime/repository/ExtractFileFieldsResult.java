/*
 * Result of a field-extraction operation holding the list of file fields, stored and returned as
 * given without copying.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.io.file.FileField;

import java.io.Serializable;
import java.util.List;

public class ExtractFileFieldsResult implements OperationResult, Serializable {

	private List<FileField> fileFields;
	
	public ExtractFileFieldsResult(List<FileField> fileFields) {
		this.fileFields = fileFields;
	}
	
	public List<FileField> getFileFields() {
		return fileFields;
	}	
}
