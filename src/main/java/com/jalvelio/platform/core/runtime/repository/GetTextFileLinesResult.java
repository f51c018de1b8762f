/*
 * Result of a text-lines operation pairing a file path with its lines; the array is stored and
 * returned by reference, so changes through either side are shared.
 */
package com.jalvelio.platform.core.runtime.repository;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;

public class GetTextFileLinesResult implements OperationResult, Serializable {

	private String filePath;
	private String[] lines;
	
	public GetTextFileLinesResult(String filePath, String[] lines) {
		this.filePath = filePath;
		this.lines = lines;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public String[] getLines() {
		return lines;
	}
	
}
