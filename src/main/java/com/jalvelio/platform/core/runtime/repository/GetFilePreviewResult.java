/*
 * Result of a preview operation pairing the previewed file's path with its FilePreview; the
 * constructor takes the path first, the reverse of the field order.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.io.file.FilePreview;

import java.io.Serializable;

public class GetFilePreviewResult implements OperationResult, Serializable {

	private FilePreview filePreview;
	private String filePath;
	
	public GetFilePreviewResult(String filePath, FilePreview filePreview) {
		this.filePath = filePath;
		this.filePreview = filePreview;
	}
	
	public FilePreview getFilePreview() {
		return filePreview;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
}
