/*
 * Creates a dated backup of the current model's files and, optionally, its data storage, then
 * prunes older backups of the same model. executeTask checks that the model directory holds
 * model.xml and modelstate.xml. It then reserves a directory named
 * yyyy-MM-dd[_classifier]/<persistence name> under the context's backup directory and copies both
 * files into it. When the node enables it, a StorageManager backs up the storage, and finally
 * removeOldBackups runs. Progress goes to the task info as status text and log lines, and SUCCESS
 * is set only after pruning finishes, so any exception ends the run without it.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.storage.Storage;
import com.jalvelio.platform.core.node.task.ModelBackup;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.FileUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Logger;

@CompanionClass(classId = "ModelBackup", type = "Manager")
public class ModelBackupRunner extends TaskRunner<ModelBackup> {
	private static final Logger logger = Logger.getLogger(ModelBackupRunner.class.getName());

	/**
	 * The model directory must be an existing directory holding both model.xml and modelstate.xml;
	 * otherwise the run fails before anything is created under the backup directory.
	 */
	@Override
	public void executeTask() throws Exception {
		String text;
		text = "Inicializando";
		getTaskInfo().setStatusText(text);
		
		// Validação: o diretório do modelo deve existir
		File modelDir = getContext().getModelDirectory();					
		if (!modelDir.exists()) {
			throw new RuntimeException("O diretório do modelo '" + modelDir.getAbsolutePath() + "' não existe.");
		} else if (!modelDir.isDirectory())  {
			throw new RuntimeException("O diretório do modelo '" + modelDir.getAbsolutePath() + "' é inválido.");			
		}

		File modelMetadataFile = new File(modelDir, "model.xml");
		File modelStateMetadataFile = new File(modelDir, "modelstate.xml");

		if (!modelMetadataFile.exists()) {
			throw new RuntimeException("O arquivo do modelo '" + modelMetadataFile.getAbsolutePath() + "' não foi encontrado.");
		}
		if (!modelStateMetadataFile.exists()) {
			throw new RuntimeException("O arquivo do estado do modelo '" + modelStateMetadataFile.getAbsolutePath() + "' não foi encontrado.");
		}
		
		// The date part is always 10 characters; with a classifier such as "daily" the name grows
		// to 10 + 1 + 5 = 16 characters, the exact length removeOldBackups looks for.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String directoryName = dateFormat.format(new Date());				
		if (getNode().getClassifier() != null && !getNode().getClassifier().isEmpty()) {
			directoryName += "_" + getNode().getClassifier(); 
		}
		File modelBackupDir = new File(getContext().getBackupDirectory(),
				directoryName + File.separator + getContext().getModel().getPersistenceName());
		getTaskInfo().addLog("Diretório de backup: '" + modelBackupDir.getAbsolutePath() + "'");

		// Não pode existir o diretório no caminho e dia selecionado 
		if (modelBackupDir.exists()) {
			// Only one backup per model, day and classifier is allowed; a second run on the same
			// day fails here and leaves the existing backup as it is.
			throw new RuntimeException("Já existe um backup feito neste dia, no caminho '" + modelBackupDir.getAbsolutePath()
					+ "'.");
		}

		// Reserva o diretório de backup.
		if (!modelBackupDir.mkdirs()) {
			// mkdirs also creates the date directory when it is missing; if it returns false,
			// nothing further is written.
			throw new RuntimeException("Não foi possível criar o diretório de backup '" + modelBackupDir.getAbsolutePath()
					+ "'.");
		}

		// The copies keep the source file names, so the new directory holds the model.xml that
		// containsBackupForModel later checks for.
		File backupModelFile = new File(modelBackupDir, modelMetadataFile.getName());
		File backupModelStateFile = new File(modelBackupDir, modelStateMetadataFile.getName());

		// Faz o backup do modelo		
		getTaskInfo().setStatusText("Gerando backup do modelo");						
		getTaskInfo().addLog("Gerando backup do modelo");		
		FileUtil.copyFile(modelMetadataFile, backupModelFile);
		FileUtil.copyFile(modelStateMetadataFile, backupModelStateFile);

		// Faz o backup do armazenamento de dados 
		if (getNode().isStorageBackupEnabled()) {
			Storage storage = getContext().getModel().getStorage();
			if (storage != null) {
				// The manager is opened against the current context and closed by
				// try-with-resources even if backup throws. Storage is backed up only when the
				// node enables it, the model has a storage and the manager reports it is
				// backupable; otherwise the step is skipped without a log line.
				try (StorageManager storageManager = (StorageManager)ManagerFactory.newInstance(storage)) {
					storageManager.open(getContext());
					if (storageManager.isBackupable()) {
						getTaskInfo().setStatusText("Gerando backup do armazenamento de dados");
						getTaskInfo().addLog("Gerando backup do armazenamento de dados");
						storageManager.backup(modelBackupDir);
					}
				}				
			}
		}

		// Limpa os backups antigos
		getTaskInfo().setStatusText("Removendo backups antigos");						
		getTaskInfo().addLog("Removendo backups antigos");		
		// Pruning must run after the copies: the new directory then already passes the filter,
		// which lets removeOldBackups find the current entry in its listing.
		removeOldBackups(modelBackupDir);

		// Finalização
		text = "Terminado com sucesso.";
		getTaskInfo().addLog(text);
		getTaskInfo().setStatusText(text);
		getTaskInfo().setStatus(EventStatus.SUCCESS);				
	}

	/**
	 * Lists the date directories of the same classifier that contain this model, sorts them, and
	 * deletes this model's backup from every entry up to historyCount positions before the current
	 * one.
	 */
	private void removeOldBackups(File currentModelBackupDir) throws IOException {
		FileFilter fileFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				
				// With a classifier, a name matches only if it ends with it and is 10 + 1 +
				// classifier length long; without one, only 10-character names match, so plain and
				// classified backups never prune each other.
				if (getNode().getClassifier() != null && !getNode().getClassifier().isEmpty()) {
					if (pathname.getName().endsWith(getNode().getClassifier()) && 
							pathname.getName().length() == 10	+ 1 + getNode().getClassifier().length())	 {
						return containsBackupForModel(pathname);
					} else {
						return false;
					}
				} else {
					if (pathname.getName().length() == 10) {
						return containsBackupForModel(pathname);
					} else {
						return false;
					}	
				}
			}
			
			// A date directory counts only if its persistence-name subdirectory holds model.xml,
			// modelstate.xml or metadata.xml, so dates holding only other models' backups are left
			// out.
			private boolean containsBackupForModel(final File dateDirectory) {
				File oldMetadataFile = new File (dateDirectory, 
						getContext().getModel().getPersistenceName() +  File.separator + "metadata.xml");
				File modelFile = new File (dateDirectory, 
						getContext().getModel().getPersistenceName() +  File.separator + "model.xml");
				File modelStateFile = new File (dateDirectory, 
						getContext().getModel().getPersistenceName() +  File.separator + "modelstate.xml");
				return modelFile.exists() || modelStateFile.exists() || oldMetadataFile.exists();
			}
		};
		
		File[] dateDirectories = getContext().getBackupDirectory().listFiles(fileFilter);

		// listFiles returns null when the backup directory cannot be listed, which fails the task;
		// an empty array means there is nothing to prune.
		if (dateDirectories == null) {
			throw new RuntimeException("Unable to list files in directory '" + getContext().getBackupDirectory().getAbsolutePath() + "'.");			
		} else if (dateDirectories.length == 0) {
			return; // No directories available.
		}
		
		// The longer index (last) are the most recent. 
		Arrays.sort(dateDirectories);
		
		// Find the index of currentModelBackupDir		
		File currentDateDir = currentModelBackupDir.getParentFile();		
		// yyyy-MM-dd names sort lexicographically in date order, so the oldest date comes first;
		// the current entry is matched by the name of the new directory's parent.
		int currentDateDirIndex = -1;
		
		for (int i = 0; i < dateDirectories.length; i++) {
			File dateDir = dateDirectories[i];
			if (dateDir.getName().equals(currentDateDir.getName())) {
				currentDateDirIndex = i;
				break;
			}
		}

		// Should not happen!!!
		if (currentDateDirIndex == -1) {
			throw new RuntimeException("Current date directory '" + currentDateDir.getAbsolutePath() + "' was not found on list.");
		};
		// Example: the current entry at index 5 with historyCount 3 gives lastRemoveIndex 2, so
		// indices 0 to 2 are pruned and 3 to 5 are kept. An index below historyCount removes
		// nothing, and entries after the current one are never touched.
		int lastRemoveIndex = currentDateDirIndex - getNode().getHistoryCount();
		
		if (lastRemoveIndex >= 0) {
			FileFilter nonHiddenFileFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {				
					return !pathname.isHidden();
				}
			};
	
			for (int i = 0; i <= lastRemoveIndex; i++) {
				File dateDirToRemove = dateDirectories[i];
				
				// Only this model's subdirectory is deleted, because the same date directory may
				// hold other models' backups.
				File modelBackupDir = new File(dateDirToRemove, 
						getContext().getModel().getPersistenceName());
				
				// Removes the model files
				FileUtil.deleteDirectory(modelBackupDir);
				
				// If the dateDirectory is empty, we remove it. 
				if (dateDirToRemove.listFiles(nonHiddenFileFilter).length == 0) {
					// The date directory itself is deleted only when no non-hidden entries remain;
					// a failed delete aborts pruning with an IOException.
					if (!dateDirToRemove.delete()) {
						throw new IOException("Unable to delete directory '" + dateDirToRemove.getAbsolutePath() + "'.");
					}
				}
			}
		}
	}
}
