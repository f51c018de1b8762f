/*
 * Compresses each file chosen by the FileManagementRunner scan into a sibling file with a ".zip"
 * suffix, then deletes the original; a failure in either step throws RuntimeException, which
 * leaves executeTask and stops the remaining files.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FileCompactor;
import com.jalvelio.platform.util.FileUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;

@CompanionClass(classId = "FileCompactor", type = "Manager")
public class FileCompactorRunner extends FileManagementRunner<FileCompactor> {
        
    @Override
    protected void processFile(File file, int fileNumber, int fileCount) {
                
        File compactedFile = new File(file.getPath() + ".zip");
        String text;
        
        // Only files numbered up to MAX_ERROR_COUNT get a log line; file 101 and later are
        // compressed silently.
        if (fileNumber <= MAX_ERROR_COUNT) {

            text = "Gerando arquivo compactado " + fileNumber + "/" + fileCount +
                " '" + getContext().getFileRepository().getRelativeFilePath(compactedFile) + "'";
            getTaskInfo().addLog(text);
        }
            
        try {
            
            FileUtil.compactFile(file, compactedFile);
            
        } catch (Exception ex) {
            
            throw new RuntimeException("Erro na compactação do arquivo '" +
                getContext().getFileRepository().getRelativeFilePath(compactedFile) + "'.",
                ex);
        }

        // The original is deleted only after compaction succeeded, because a compaction error
        // leaves the method before this point.
        if (!file.delete()) {
            
            throw new RuntimeException("Erro ao remover arquivo original '" +
                getContext().getFileRepository().getRelativeFilePath(file) + "'.");
        }        
    }    
}
