package com.jalvelio.platform.core.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Factory of input and output streams of the content of items in repository. It
 * allows opening the data streams only when needed.
 */
public class RepositoryStreamFactory implements Serializable {

	/**
	 * filePath is the path callers see. Only internalFilePath is opened on the file system.
	 */
	private String filePath;
	private String internalFilePath;
	private String fileName;
	
	/**
	 * Instantiates a new repository stream factory.
	 *
	 * @param filePath
	 *            the file path
	 * @param internalFilePath
	 *            the internal file path
	 */
	public RepositoryStreamFactory(String filePath, String internalFilePath) {
		
		this.filePath = filePath;
		this.internalFilePath = internalFilePath;
		// The file name is computed on first use.
		this.fileName = null;
		
	}

	/**
	 * Gets the name of the file in the repository.
	 *
	 * @return the file name
	 */
	public String getFileName() {
	
		if (fileName == null) {
			// The name comes from internalFilePath, not filePath, and is cached. A root path has
			// no file name and fails here.
			fileName = Paths.get(internalFilePath).getFileName().toString();
		}
		
		return fileName;
		
	}

	/**
	 * Gets the full path of the file in the repository.
	 *
	 * @return the file path
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * New input stream.
	 *
	 * @return the input stream
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 */
    public InputStream newInputStream() throws IOException {
    	// Each call opens a new stream, and the caller must close it.
    	return Files.newInputStream(Paths.get(internalFilePath));
    }

	/**
	 * New output stream.
	 *
	 * @return the output stream
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 */
    public OutputStream newOutputStream() throws IOException {
    	// With the default Files options this creates the file or truncates its existing content.
    	return Files.newOutputStream(Paths.get(internalFilePath));
    }

}
