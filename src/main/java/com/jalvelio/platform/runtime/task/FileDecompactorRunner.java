/*
 * Extracts each selected archive into the directory that contains it, then deletes the archive; a
 * failure in either step throws RuntimeException naming the file's path relative to the
 * repository.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FileDecompactor;
import com.jalvelio.platform.util.FileUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;

@CompanionClass(classId = "FileDecompactor", type = "Manager")
public class FileDecompactorRunner extends FileManagementRunner<FileDecompactor> {
        
    @Override
    protected void processFile(File file, int fileNumber, int fileCount) {
                
        String text;
            
        if (fileNumber <= MAX_ERROR_COUNT) {

            text = "Descompactando arquivo " + fileNumber + "/" + fileCount +
                " '" + getContext().getFileRepository().getRelativeFilePath(file) + "'";
            getTaskInfo().addLog(text);
        }
        
        try {
            
            // The archive's own parent directory is the extraction target, so the extracted
            // contents appear next to the archive.
            FileUtil.decompactFile(file, file.getParentFile());
            
        } catch (Exception ex) {
            
            throw new RuntimeException("Erro na descompactação do arquivo '" + 
                getContext().getFileRepository().getRelativeFilePath(file) + "'.",
                ex);
        }

        // Deletion runs only after extraction succeeded; a false return from delete is turned into
        // an exception.
        if (!file.delete()) {
            
            throw new RuntimeException("Erro ao remover arquivo original '" +
                getContext().getFileRepository().getRelativeFilePath(file) + "'.");
        }        
    }
    
}
