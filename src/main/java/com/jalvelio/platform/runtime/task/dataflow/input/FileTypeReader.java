/*
 * Base for readers that pull records out of one file at a time. The node supplies a new FileLoader
 * and FileConfig; open puts the file into the config and opens the loader with it. Subclasses
 * implement readNext and buildData on top of that loader. setNode must run before any other call,
 * because the loader and config are created there.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.FileType;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileLoader;

import java.io.File;
import java.io.IOException;

/**
 * Gerencia o tipo de arquivo para processamento de dados.
 */
public abstract class FileTypeReader<L extends FileLoader<C>, C extends FileConfig, T extends FileType> extends AbstractManager<T> {

	private FileLoader fileLoader;
	private FileConfig fileConfig;	
	
	protected L getFileLoader() {
		return (L)fileLoader;
	}
	
	protected FileDataInput getFileDataInput() {
		return getNode().getFileDataInput();
	}
	
	@Override
	public void setNode(T node) {
	
		super.setNode(node);
		// Each setNode call replaces both loader and config with new instances from the node.
		fileLoader = getNode().getNewFileLoader();
		fileConfig = getNode().getNewFileConfig();
	}
	
	public void open(File file) throws IOException {
	
		fileConfig.setFile(file);
		fileLoader.open(fileConfig);
	}

	public boolean isOpen() {
		
		return fileLoader.isOpen();
	}
	
	public void close() throws IOException {

		fileLoader.close();
 	}

	public int getCurrentIndex() {
		
		return fileLoader.getCurrentIndex();
	}

	public File getFile() {
		
		return fileConfig.getFile();
	}
	
	public abstract boolean readNext() throws IOException;
	
	public abstract void buildData(Data outputData);
}
