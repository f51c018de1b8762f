/*
 * Deletes each file passed in by the file-management base runner, logging a numbered progress line
 * only for the first MAX_ERROR_COUNT files.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FileRemover;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;

/**
 * Runs a FileRemover task
 *
 */
@CompanionClass(classId = "FileRemover", type = "Manager")
public class FileRemoverRunner extends FileManagementRunner<FileRemover> {

    @Override
    protected void processFile(File file, int fileNumber, int fileCount) {
        String text;
        if (fileNumber <= MAX_ERROR_COUNT) {
            text = "Removendo arquivo " + fileNumber + "/" + fileCount + " '" + getContext().getFileRepository().getRelativeFilePath(file) + "'";
            getTaskInfo().addLog(text);
        }
        // File.delete reports failure by returning false, so that result is turned into a
        // RuntimeException naming the repository-relative path.
        if (!file.delete()) {
            throw new RuntimeException("Erro ao remover arquivo '" + getContext().getFileRepository().getRelativeFilePath(file) + "'.");
        }
    }

}
