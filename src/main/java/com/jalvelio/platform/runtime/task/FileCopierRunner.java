/*
 * Copies each selected file into the destination directory that FileManipulatorRunner resolves,
 * logging only the first MAX_ERROR_COUNT files.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@CompanionClass(classId = "FileCopier", type = "Manager")
public class FileCopierRunner extends FileManipulatorRunner {
       
    @Override
    protected void processManipulation(
        Path sourceFilePath, Path destinationFilePath, int fileNumber, int fileCount)
        throws IOException {
        
        if (fileNumber <= MAX_ERROR_COUNT) {

            String text = "Copiando arquivo " + fileNumber + "/" + fileCount +
                " '" + sourceFilePath.getFileName() + "'";
            getTaskInfo().addLog(text);
        }
        
        // With no copy options, an existing target makes Files.copy throw
        // FileAlreadyExistsException, which the base class reports as "já existe".
        Files.copy(sourceFilePath, destinationFilePath);
    }    
}
