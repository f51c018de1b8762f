/*
 * Operation result wrapping a list of FileInfo entries, stored and returned by reference exactly
 * as passed to the constructor.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.List;

public class FileRepositoryListResult implements OperationResult, Serializable{

	private List<FileInfo> fileInfos;
	
	public FileRepositoryListResult(List<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}
	
	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}
}
