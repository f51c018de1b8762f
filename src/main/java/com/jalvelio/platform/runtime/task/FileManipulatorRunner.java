/*
 * Turns the file loop into copy and move style operations. For each file it builds a destination
 * path from the node's destination pattern plus the source file name, checks that the destination
 * directory exists, and hands both paths to processManipulation. A missing directory, an existing
 * target or any other IOException becomes a RuntimeException, which stops the run.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FileManipulator;
import com.jalvelio.platform.core.repository.PathPatternUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class FileManipulatorRunner
    extends FileManagementRunner<FileManipulator> {

    @Override
    protected void processFile(File file, int fileNumber, int fileCount) {
        
        // A null file is rejected with an exception instead of being skipped.
        if (file != null) {
            
            Path sourceFilePath = file.toPath();
            
            String sourceFileName =
                sourceFilePath.getFileName().toString();
            
            // The destination pattern is parsed and resolved through the file repository again for
            // every file.
            String destinationPathName =
                PathPatternUtil.parse(getNode().getDestinationPath());
            
            Path destinationPath =
                getContext().getFileRepository().getPath(destinationPathName);
            
            // Only the source file name is kept, so source subfolders are not reproduced; two
            // sources with the same name map to one target, and the second fails as already
            // existing.
            Path destinationFilePath =
                Paths.get(destinationPath.toString(), sourceFileName);
            
            // Checked before the operation, so nothing is copied or moved when the directory is
            // missing.
            if (!Files.exists(destinationPath)) {
                
                throw new RuntimeException("O diretório destino '" +
                    destinationPath + "' não existe.");
            }
            
            // FileAlreadyExistsException is a subclass of IOException, so its catch must come
            // first to produce the specific message, which carries no cause.
            try {
                                
                processManipulation(sourceFilePath, destinationFilePath, fileNumber,
                    fileCount);
                
            } catch (FileAlreadyExistsException ex) {
                
                throw new RuntimeException("O arquivo '" + ex.getFile() +
                    "' já existe.");
                
            } catch (IOException ex) {
                
                throw new RuntimeException("Erro na operação com o " +
                    "arquivo '" + file + "' para o diretório '" +
                    destinationPath + "'.", ex);
            }
            
        } else {
            
            throw new RuntimeException("O arquivo de entrada " +
                "não pode ser nulo.");
        }
    }    
    
    /**
     * Performs the actual operation; an IOException thrown here is converted by processFile into a
     * RuntimeException.
     */
    protected abstract void processManipulation(Path sourceFilePath,
        Path destinationFilePath, int fileNumber, int fileCount)
        throws IOException;
}
