/*
 * Resolves the operation's path pattern through the context's file repository, takes the first
 * matching file, and has the operation's file loader extract that file's fields, which are
 * returned in an ExtractFileFieldsResult. Each failure becomes a RuntimeException with a localized
 * RuntimeBundle message: a path that does not exist, a pattern that matches nothing, and an
 * IOException while extracting.
 */
package com.jalvelio.platform.runtime.repository;

import com.jalvelio.platform.core.runtime.repository.ExtractFileFieldsOperation;
import com.jalvelio.platform.core.runtime.repository.ExtractFileFieldsResult;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.List;

@CompanionClass(classId = "ExtractFileFieldsOperation", type = "OperationExecutor")
public class ExtractFileFieldsExecutor extends AbstractOperationExecutor<ExtractFileFieldsOperation, ExtractFileFieldsResult>
        implements OperationExecutor<ExtractFileFieldsOperation, ExtractFileFieldsResult> {

    @Override
    public ExtractFileFieldsResult execute() {
        // Check that at least one file exists on the repository for the specified pattern.
        // Only one file is required, use the first one.
        List<File> fileList;
        try {
            // The repository reports a missing path by throwing NoSuchFileException. The message
            // reports the file carried by that exception, not the pattern.
            fileList = getContext().getFileRepository().listFiles(getOperation().getPathPattern());
        } catch (NoSuchFileException ex) {
            throw new RuntimeException(RuntimeBundle.getString("ExtractFileFieldsExecutor.MESSAGE_FILE_DO_NOT_EXIST", ex.getFile()));
        }
        // A path that exists but matches nothing comes back as an empty list, not an exception, so
        // this case needs its own check. Its message names the pattern.
        if (fileList.isEmpty())
            throw new RuntimeException(RuntimeBundle.getString("ExtractFileFieldsExecutor.MESSAGE_FILE_NOT_FOUND", getOperation().getPathPattern()));

        // Load the file
        FileLoader fileLoader = getOperation().getFileLoader();
        FileConfig fileConfig = getOperation().getFileConfig();
        // The loader receives the file only through this config, so the file must be set before
        // extractFields is called.
        fileConfig.setFile(fileList.get(0));
        List<FileField> fileFields = null;
        try {
            fileFields = fileLoader.extractFields(fileConfig);
        } catch (IOException ex) {
            // The original IOException is kept as the cause. The message itself carries no file
            // name.
            throw new RuntimeException(RuntimeBundle.getString("ExtractFileFieldsExecutor.MESSAGE_ERROR_EXTRACTING_FILE_FIELDS"), ex);
        }

        // Returns the fields extracted
        return new ExtractFileFieldsResult(fileFields);
    }
}
