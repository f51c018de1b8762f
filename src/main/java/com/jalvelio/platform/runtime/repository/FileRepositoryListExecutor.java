/*
 * Lists file details matching the operation's path pattern and returns them unchanged in a
 * FileRepositoryListResult.
 */
package com.jalvelio.platform.runtime.repository;

import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileRepositoryListOperation;
import com.jalvelio.platform.core.runtime.repository.FileRepositoryListResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.List;

@CompanionClass(classId = "FileRepositoryListOperation", type = "OperationExecutor")
public class FileRepositoryListExecutor extends AbstractOperationExecutor<FileRepositoryListOperation, FileRepositoryListResult>
        implements OperationExecutor<FileRepositoryListOperation, FileRepositoryListResult> {

    @Override
    public FileRepositoryListResult execute() {
        try {
            // Unlike the other executors, an empty list is a valid result here and is returned as
            // is.
            List<FileInfo> fileInfoList = getContext().getFileRepository().listFileInfos(getOperation().getPathPattern());
            return new FileRepositoryListResult(fileInfoList);
        } catch (Exception ex) {
            throw new RuntimeException(RuntimeBundle.getString("FileRepositoryListExecutor.MESSAGE_ERROR_LISTING_FILES"), ex);
        }
    }
}
