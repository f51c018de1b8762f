/*
 * Lists the files matching the pattern and reads the first one line by line through a
 * BufferedReader kept in a field. Reading stops at end of file or at the operation's maximum, and
 * the lines are returned as an array with the file's repository-relative path. The reader is
 * closed in the body and again in finally by safeCloseBufferedReader, so it is released even when
 * reading fails. Closing an already closed BufferedReader has no effect.
 */
package com.jalvelio.platform.runtime.repository;

import com.jalvelio.platform.core.runtime.repository.GetTextFileLinesOperation;
import com.jalvelio.platform.core.runtime.repository.GetTextFileLinesResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Returns the first lines of a text file, up to the operation's maximum number of lines.
 */
@CompanionClass(classId = "GetTextFileLinesOperation", type = "OperationExecutor")
public class GetTextFileLinesExecutor extends AbstractOperationExecutor<GetTextFileLinesOperation, GetTextFileLinesResult>
        implements OperationExecutor<GetTextFileLinesOperation, GetTextFileLinesResult> {
    private static final Logger logger = Logger.getLogger(GetTextFileLinesExecutor.class.getName());

    /**
     * Kept as a field so that safeCloseBufferedReader can reach the reader from the finally block.
     */
    private BufferedReader bufferedReader = null;

    @Override
    public GetTextFileLinesResult execute() {
        try {
            // NoSuchFileException is an IOException, so a missing path ends up in the catch below
            // with the generic reading message.
            List<File> fileList = getContext().getFileRepository().listFiles(getOperation().getPathPattern());
            // This RuntimeException is not caught by the IOException handler, but finally still
            // runs. The reader is null at that point, so nothing is closed.
            if (fileList.isEmpty())
                throw new RuntimeException(RuntimeBundle.getString("GetTextFileLinesExecutor.MESSAGE_FILE_NOT_FOUND", getOperation().getPathPattern()));

            // Load the file lines
            File operationFile = fileList.get(0);
            // FileReader decodes the file with the platform's default charset.
            bufferedReader = new BufferedReader(new FileReader(operationFile));
            List<String> linesList = new ArrayList<>();
            String line = bufferedReader.readLine();
            int lineCount = 0;
            int maxLines = getOperation().getMaxLines();
            // Example: with maxLines 3 and a five-line file, lines one to three are added and the
            // loop ends with lineCount 3. The fourth line has already been read and is discarded.
            // A two-line file gives two lines. A maxLines of 0 or less returns an empty array,
            // although the first line is still read.
            while (line != null && lineCount < maxLines) {
                linesList.add(line);
                line = bufferedReader.readLine();
                lineCount++;
            }
            // This close is repeated in finally, where the second call does nothing.
            bufferedReader.close();
            // Makes a relative path for the return
            String relativeFilePath = getContext().getFileRepository().getRelativeFilePath(operationFile);

            return new GetTextFileLinesResult(relativeFilePath, linesList.toArray(new String[0]));
        } catch (IOException ex) {
            throw new RuntimeException(RuntimeBundle.getString("GetTextFileLinesExecutor.MESSAGE_ERROR_READING_FILE"), ex);
        } finally {
            safeCloseBufferedReader();
        }
    }

    /**
     * Manages bufferedReader close.
     */
    private void safeCloseBufferedReader() {
        try {
            if (bufferedReader != null)
                bufferedReader.close();
        } catch(Exception ex) {
            // A failure to close is logged at SEVERE rather than thrown. That way it never
            // replaces the result or the exception already in flight.
            logger.log(Level.SEVERE, "Error closing bufferedReader in operation '" + getOperation().getName() + "'.", ex);
        }
    }
}
