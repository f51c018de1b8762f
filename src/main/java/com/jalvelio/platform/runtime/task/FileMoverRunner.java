/*
 * Moves each selected file into the destination directory that FileManipulatorRunner resolves,
 * logging only the first MAX_ERROR_COUNT files.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@CompanionClass(classId = "FileMover", type = "Manager")
public class FileMoverRunner extends FileManipulatorRunner {

    @Override
    protected void processManipulation(
        Path sourceFilePath, Path destinationFilePath, int fileNumber, int fileCount)
        throws IOException {
        
       if (fileNumber <= MAX_ERROR_COUNT) {

            String text = "Movendo o arquivo " + fileNumber + "/" + fileCount +
                " '" + sourceFilePath.getFileName() + "'";
            getTaskInfo().addLog(text);
        }
       
       // With no options, an existing target makes Files.move throw FileAlreadyExistsException,
       // and the source stays in place.
       Files.move(sourceFilePath, destinationFilePath);
    }
    
}
