/*
 * Declares the file access the executors rely on. It lists files or file details by path pattern,
 * optionally narrowed by a FileScope and a maximum depth. It converts between repository-relative
 * paths and File objects, and it deletes, renames and moves files and creates directories. The
 * listing methods report a missing path with NoSuchFileException, while the executors treat an
 * empty list as no match.
 */
package com.jalvelio.platform.runtime.repository;

import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.core.runtime.repository.RepositoryInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

public interface FileRepository {

    Path getPath(String relativeDirectoryPath);

    void verifyPathPattern(String pathPattern) throws RuntimeException;

    List<File> listFiles(String pathPattern) throws NoSuchFileException;

    List<File> listFiles(String pathPattern, FileScope fileScope) throws NoSuchFileException;

    List<FileInfo> listFileInfos(String pathPattern) throws NoSuchFileException;

    List<FileInfo> listFileInfos(String pathPattern, FileScope fileScope) throws NoSuchFileException;

    List<FileInfo> listFileInfos(String pathPattern, FileScope fileScope, int maxDepth) throws NoSuchFileException;

    File getFile(String relativeFilePath);

    /**
     * Executors use this to return a path relative to the repository instead of the File's
     * absolute location.
     */
    String getRelativeFilePath(File file);

    void deleteFile(String relativeFilePath) throws NoSuchFileException, IOException;

    boolean fileExists(String relativeFilePath);

    void renameFile(String relativeFilePath, String newFileName) throws NoSuchFileException, IOException;

    void moveFile(String relativeSourcePath, String relativeTargetPath) throws NoSuchFileException, IOException;

    void createDirectory(String relativePath) throws FileAlreadyExistsException, IOException;

    RepositoryInfo getRepositoryInfo() throws IOException;

}
