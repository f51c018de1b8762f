/*
 * Builds a preview of the first file matching the operation's path pattern. It lists files through
 * the repository, sets the chosen file on the operation's FileConfig, and has a FilePreview load
 * it with the operation's loader and line limit. The preview is returned together with the file's
 * repository-relative path. A missing path, no match, and a read error each become a
 * RuntimeException with a localized message.
 */
package com.jalvelio.platform.runtime.repository;

import com.jalvelio.platform.core.runtime.repository.GetFilePreviewOperation;
import com.jalvelio.platform.core.runtime.repository.GetFilePreviewResult;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.io.file.FilePreview;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.List;

@CompanionClass(classId = "GetFilePreviewOperation", type = "OperationExecutor")
public class GetFilePreviewExecutor extends AbstractOperationExecutor<GetFilePreviewOperation, GetFilePreviewResult>
        implements OperationExecutor<GetFilePreviewOperation, GetFilePreviewResult> {

    @Override
    public GetFilePreviewResult execute() {
        // Check that at least one file exists on the repository for the specified pattern.
        // Only one file is required, use the first one.
        List<File> fileList;
        try {
            fileList = getContext().getFileRepository().listFiles(getOperation().getPathPattern());
        } catch (NoSuchFileException ex) {
            // The message reports the file carried by the NoSuchFileException rather than the
            // pattern.
            throw new RuntimeException(RuntimeBundle.getString("GetFilePreviewExecutor.MESSAGE_PATH_DO_NOT_EXIST", ex.getFile()));
        }
        if (fileList.isEmpty())
            throw new RuntimeException(RuntimeBundle.getString("GetFilePreviewExecutor.MESSAGE_FILE_NOT_FOUND", getOperation().getPathPattern()));
        // Only one file is previewed, whichever the repository lists first. Any other matches are
        // ignored.
        File operationFile = fileList.get(0);

        FileLoader fileLoader = getOperation().getFileLoader();
        FileConfig fileConfig = getOperation().getFileConfig();
        // The loader reads the file through the config, so the file must be set before load is
        // called.
        fileConfig.setFile(operationFile);
        FilePreview filePreview = new FilePreview();
        try {
            // The operation's maximum line count is passed straight to FilePreview.load, which
            // decides how much of the file is read.
            filePreview.load(fileLoader, fileConfig, getOperation().getMaxLines());
        } catch (IOException ex) {
            // This message names the file by its short name, not its full path.
            throw new RuntimeException(RuntimeBundle.getString("GetFilePreviewExecutor.MESSAGE_ERROR_READING_FILE", operationFile.getName()), ex);
        }

        // Makes a relative path for the return
        String relativeFilePath = getContext().getFileRepository().getRelativeFilePath(operationFile);

        return new GetFilePreviewResult(relativeFilePath, filePreview);
    }
}
