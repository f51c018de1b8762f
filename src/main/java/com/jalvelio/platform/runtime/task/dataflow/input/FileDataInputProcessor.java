/*
 * Reads records from every file that matches a path pattern, one file at a time, through a
 * FileTypeReader chosen by the step's file type. nextDataInput drives the loop.
 * findNextAvailableData reads from the current file, opens the next file when the current one runs
 * out, and closes each finished file, moving it to a post-process directory when one is set. When
 * the list is used up, initFilesList scans the pattern again and keeps only names not yet in
 * processedFileNames. The files array, fileIndex and the reader are state shared across these
 * calls; loadDataInput and endDataInput reset it.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.util.FileUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

@CompanionClass(classId = "FileDataInput", type = "Manager")
public class FileDataInputProcessor extends DataInputProcessor<FileDataInput> {
	
	private File directoryOut = null;
	private File[] files = null;
	/**
	 * -1 means there is no current file; any other value is an index into files.
	 */
	private int fileIndex = -1;
	/**
	 * Counts finished files across all rescans within one load, and limits the per-file log lines
	 * to the recurring-message limit.
	 */
	private int totalFileCount;
	private FileTypeReader fileTypeReader = null; 
	/**
	 * Counts the records read from the current file; the count is reported when the file ends and
	 * then reset for the next file.
	 */
	private int dataCount = 0;
	/**
	 * Holds the names already opened or rejected in the current load. A rescan skips them, so each
	 * name is handled at most once per load, even when the file stays in place because no
	 * post-process directory is set.
	 */
	private Set<String> processedFileNames = null;

	@Override
	protected void initDataInput(){

		// The reader is built only here, and endDataInput closes and nulls it, so this must run
		// again before another read.
		fileTypeReader = (FileTypeReader)ManagerFactory.newInstance(getDataStep().getFileType());
	}

	@Override
	protected void loadDataInput(Data parameterData) {

		// Every load starts with an empty file list and an empty seen-name set, so files handled
		// in an earlier load are eligible again.
		files = null;
		fileIndex = -1;
		totalFileCount = 0;
		dataCount = 0;
		processedFileNames = new HashSet<String>();
		
		try {
			getContext().getFileRepository().verifyPathPattern(getDataStep().getPathPattern());
		} catch (Exception ex) {
			throw new RuntimeException("Erro na verificação do diretório de entrada.",ex);
		}
		
		directoryOut = null;
		// An empty post-process path means finished files stay where they are: directoryOut stays
		// null and no move happens.
		if (!getDataStep().getPostProcessDirectoryPath().isEmpty()) {
			
			directoryOut = getContext().getFileRepository().getFile(getDataStep().getPostProcessDirectoryPath());
			
			try {
				getContext().getFileRepository().verifyPathPattern(getDataStep().getPostProcessDirectoryPath());
			} catch (Exception ex) {
				throw new RuntimeException("Erro na verificação do diretório de armazenamento após o processamento.",ex);
			}
			
			addLog(getDataStep().getProperties().getById("postProcessDirectoryPath").getName() + ": '" 
					+ getDataStep().getPostProcessDirectoryPath() + "'");
		}
		addLog(getDataStep().getProperties().getById("pathPattern").getName() + ": '" 
				+ getDataStep().getPathPattern() + "'");
	}

	@Override
	protected void endDataInput() {
		
		if (totalFileCount > 0) {

			addLog(totalFileCount + " arquivo(s) processado(s).");
		}
		
		directoryOut = null;

		files = null;
		fileIndex = -1;
		if (fileTypeReader != null) {
			try {
				fileTypeReader.close();
				fileTypeReader = null;
			} catch (IOException ex) {
				throw new RuntimeException("Erro no fechamento do leitor de arquivo.", ex);
			}
		}
		dataCount = 0;
		processedFileNames = null;
	}
	
	private void initFilesList() {
		
		// A cancel skips the rescan. fileIndex is already -1 after the last file, so the following
		// findNextAvailableData returns false.
		if (!isCancelRequested()) {
			
			dataCount = 0;
			
			List<File> foundedFiles;
			try {
				foundedFiles = getContext().getFileRepository().listFiles(getDataStep().getPathPattern(), FileScope.FILES);
			} catch (NoSuchFileException ex) {
				// The repository reports a missing path as NoSuchFileException, which is turned
				// into a message that names that path.
				throw new RuntimeException("O caminho '" + ex.getFile() +"' não existe.");
			}
			List<File>filesToProcess = new ArrayList<File>();
			
			for (File file : foundedFiles) {
				
				// Names seen earlier in this load, whether read or rejected, are never listed
				// again; this is what lets the rescan loop end.
				if (!processedFileNames.contains(file.getName())) {
					
					if (directoryOut != null) {
						
						File postProcessedFile = new File(directoryOut,file.getName());
						if (postProcessedFile.exists()) {
							
							// A file with the same name already sits in the post-process
							// directory. Identical content means this file was handled before, so
							// it is deleted; different content is refused. Both failure branches
							// record the name before throwing, so a later rescan skips that file
							// instead of failing on it again.
							if (hasSameContent(file, postProcessedFile)) {
								if (file.delete()) {
									addLog("Arquivo '" + file.getName() + "' removido, pois já foi processado anteriormente.");
								} else {
									processedFileNames.add(file.getName());
									throw new RuntimeException("Erro na remoção do arquivo '" + file.getName() + "', que já foi processado anteriormente.");
								}
							} else {
								processedFileNames.add(file.getName());
								throw new RuntimeException("O arquivo '" + file.getName() + "' não pode ser processado, pois existe um arquivo com o mesmo nome mas com conteúdo diferente no diretório de armazenamento.");
							}
							
						} else {
							// A file still open for writing is skipped but not recorded, so a
							// later rescan can pick it up once the writer is done.
							if (!FileUtil.isFileOpenedToWrite(file)) {
								filesToProcess.add(file);
							}
						}
						
					} else {
						if (!FileUtil.isFileOpenedToWrite(file)) {
							filesToProcess.add(file);
						}
					}
				}
			}
			
			files = filesToProcess.toArray(new File[0]);
			if (files.length > 0) {
				fileIndex = 0;
				addLog(files.length + " arquivo(s) encontrado(s) para processamento.");
			} else {
				fileIndex = -1;
				// The no-files message appears only when the first scan of a load finds nothing.
				// After files have been handled, an empty rescan is the normal end of the load and
				// logs nothing.
				if (processedFileNames.isEmpty()) {
					addLog("Nenhum arquivo encontrado para processamento.");
				}
			}
		}
	}

	private static boolean hasSameContent(File fileA, File fileB) {
		
		try {
			return FileUtils.contentEquals(fileA, fileB);
		} catch (IOException ex) {
			throw new RuntimeException("Erro na comparação do arquivo '" + fileA.getName() + "'.", ex);
		}
	}

	private void openFile(int index) {
		
		try {
			fileTypeReader.open(files[index]);
		} catch (IOException ex) {
			throw new RuntimeException("Erro na abertura do arquivo.", ex);
		}

		// The name is recorded at open time, so the file stays out of later rescans even if
		// reading it fails.
		processedFileNames.add(files[index].getName());

		// totalFileCount counts finished files, so the first file sees 0. Each opened file is
		// logged while the count is below the limit. When the count equals the limit, one notice
		// replaces that line, and after that nothing is logged.
		if (totalFileCount == RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG) {
			addLog("Devido ao número excessivo de mensagens, os próximos arquivos processados não serão reportados.");
		} else if (totalFileCount < RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG) {
			addLog("Processando arquivo " + (index + 1) + "/" + files.length + " '" + files[index].getName() + "'");
		}
	}
	
	private void closeFileAndMoveToPostProcessDirectory(int index) {
		
		// The reader is closed before the move, so it no longer holds the file when renameTo runs.
		try {
			fileTypeReader.close();
		} catch (IOException ex) {
			throw new RuntimeException("Erro no fechamento do leitor de arquivo.", ex);
		}
		
		if (directoryOut != null) {
			
			File postProcessFile = new File(directoryOut,files[index].getName());
			
            // renameTo signals failure through its return value, not through an exception, which
            // is why the result is checked.
            boolean moved = files[index].renameTo(postProcessFile);
            if (!moved) {
            	throw new RuntimeException("Não foi possível mover o arquivo '" + files[index].getPath() + "' para '" + postProcessFile.getPath() + "'.");
            }
		}
	}
	
	@Override
	protected String getCurrentPositionErrorMessage() {

		// A positive loader index is reported as the line number. A value of 0 or less means no
		// line is being read, for example when the failure happened while listing or moving files.
		if (fileTypeReader.getCurrentIndex() > 0) {
			return "Erro na linha #" + fileTypeReader.getCurrentIndex() + " do arquivo '" + fileTypeReader.getFile().getName() + "'";
		} else {

			return "Erro na manipulação de arquivos";
		}
	}

	private boolean findNextAvailableData() {

		if (fileIndex >= 0) {

			boolean foundData = false;
			
			// Files are opened lazily: the first read at each index opens that file.
			if (!fileTypeReader.isOpen()) {
				openFile(fileIndex);
			}

			try {
				foundData = fileTypeReader.readNext();
			} catch (IOException ex) {
				throw new RuntimeException("Erro na leitura do arquivo.", ex);
			}

			if (foundData) {
				
				dataCount++;
				return true;
			} else {

				if (totalFileCount < RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG) {
					addLog("Fim do processamento do arquivo, " + dataCount + " registros(s) lido(s).");
				}
				
				dataCount = 0;
				
				try {
				
					// The finally block advances to the next file even when closing or moving
					// fails, so the failing file is not retried at the same index. Past the last
					// file, fileIndex becomes -1.
					closeFileAndMoveToPostProcessDirectory(fileIndex);
				} finally {
				
					fileIndex++;
					totalFileCount++;
					
					if (fileIndex >= files.length) {
						fileIndex = -1;
					}
				}
				
				if (fileIndex >= 0) {
					// The recursion skips files that yield no records. For example, an empty file
					// at index 0 makes this same call go on to index 1.
					return findNextAvailableData();
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	protected boolean nextDataInput() {
		
		if (isCancelRequested()) {
			return false;
		}
		
		boolean hasNext = false;
		// fileIndex is -1 both before the first scan and after the list is used up; in both cases
		// the code below rescans.
		if (fileIndex >= 0) {

			hasNext = findNextAvailableData();
		} 
		
		if (hasNext) {
			return true; //continua leitura do arquivo atual
		} else {

			//inicia nova leitura da lista de arquivos
			initFilesList();
			// When the rescan finds nothing new, fileIndex stays -1 and this returns false, which
			// ends input for this load.
			hasNext = findNextAvailableData();
		}
		return hasNext;
	}

	@Override
	protected void buildOutputData(Data outputData, Data previousData) {
	
		// The reader fills the record from the line it read last. The file-name field, when
		// enabled, is then added from the reader's current file.
		fileTypeReader.buildData(outputData);
			
		try {
		
			 if (getDataStep().isFileNameFieldEnabled()) {
				 outputData.setFieldValue(getDataStep().getFileNameField(),fileTypeReader.getFile().getName());
			 }
		} catch (Exception ex) {
			throw new RuntimeException("Erro na definição do campo '" + getDataStep().getFileNameField().getName() + "'.", ex);
		}
	}
}
