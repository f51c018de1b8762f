/*
 * Turns a text file read through a TextFileLoader into a stream of records, and can emit the
 * file's skipped first and last lines as records of their own. readNext tracks its position with
 * four flags, and buildData reads the same flags to decide what to fill. So buildData must follow
 * each readNext that returned true, and open must run first to set isFirstLine.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.input.TextFileType;
import com.jalvelio.platform.core.node.task.dataflow.input.TextLineAction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.io.file.text.TextFileConfig;
import com.jalvelio.platform.io.file.text.TextFileLoader;

import java.io.File;
import java.io.IOException;

public abstract class TextFileTypeReader<T extends TextFileType> extends
        FileTypeReader<TextFileLoader<TextFileConfig>, TextFileConfig, T> {

    /**
     * Stays false until open, so a reader that was never opened never treats a line as the first
     * one.
     */
    private boolean isFirstLine = false;
    private boolean isReadFirstLineToField = false;
    private boolean isReadLastLineToField = false;
    private boolean hasFirstDataRow = false;

    /**
     * Key given to each built record, counting from 0 after each open, including the first-line
     * and last-line records.
     */
    private Long keyValue = 0L;

    /**
     * With a header, two rows and a trailer, both READ_TO_FIELD, the calls return true (header
     * record), true (row 1, not advanced), true (row 2), true (trailer, after the loader returns
     * false) and then false.
     */
    @Override
    public boolean readNext() throws IOException {

        // This is the call after the first-line record. If the loader already holds the first data
        // row, return it without advancing.
        if (this.isReadFirstLineToField) {
            isReadFirstLineToField = false;
            if ((!hasFirstDataRow)
                    && (this.getNode().getLastLineAction() == TextLineAction.READ_TO_FIELD)) {
                isReadLastLineToField = true;
                return true;
            }
            // False here means the file had no data rows and no last-line record is wanted, so
            // reading ends right after the first-line record.
            return hasFirstDataRow;
        }

        if (this.isReadLastLineToField) {
            isReadLastLineToField = false;
            // The last-line record was the final one, so the stream ends.
            return false;
        }

        boolean result = this.getFileLoader().readNext();

        if ((isFirstLine)
                && (this.getNode().getFirstLineAction() == TextLineAction.READ_TO_FIELD)) {
            isReadFirstLineToField = true;
            hasFirstDataRow = result;
            isFirstLine = false;
            return true;
        } else {

            isFirstLine = false;

            if ((!result)
                    && (this.getNode().getLastLineAction() == TextLineAction.READ_TO_FIELD)) {
                // The loader is exhausted, so one more record is emitted carrying the skipped last
                // line; the next call returns false.
                isReadLastLineToField = true;
                return true;
            }
        }

        return result;
    }

    @Override
    public void open(File inputFile) throws IOException {
        super.open(inputFile);
        this.isFirstLine = true;
        this.keyValue = 0L;
    }

    private Object getInputFieldValue(InputField inputField) throws IOException {
        // The column index the loader uses is the position in the full input field list, not in
        // the enabled list.
        int index = this.getFileDataInput().getInputFields()
                .indexOf(inputField);

        if (index >= 0) {
            Object value = this.getFileLoader().getFieldValue(index);
            // Empty text becomes null so blank columns read as missing values.
            if ((value != null) && (value.toString().isEmpty())) {
                value = null;
            }
            return value;
        } else {
            throw new IllegalArgumentException("Invalid input field: "
                    + inputField);
        }
    }

    @Override
    public void buildData(Data data) {

        data.setKeyValue(keyValue);
        keyValue = keyValue + 1;

        if (this.isReadFirstLineToField) {
            data.clear();
            String value = this.getFileLoader().getSkippedFirstLine();
            data.setFieldValue(this.getNode().getFirstLineField(), value);
            return;
        }

        if (this.isReadLastLineToField) {
            data.clear();
            String value = this.getFileLoader().getSkippedLastLine();
            data.setFieldValue(this.getNode().getLastLineField(), value);
            return;
        }

        // On data rows, CONVERT_TO_FIELD copies the skipped first line into every record; any
        // other action leaves the field null.
        if (this.getNode().getFirstLineAction() == TextLineAction.CONVERT_TO_FIELD) {
            String value = this.getFileLoader().getSkippedFirstLine();
            data.setFieldValue(this.getNode().getFirstLineField(), value);
        } else {
            data.setFieldValue(this.getNode().getFirstLineField(), null);
        }

        // The last-line field only gets a value in the last-line record, so data rows set it to
        // null.
        if (this.getNode().getLastLineAction() == TextLineAction.READ_TO_FIELD) {
            data.setFieldValue(this.getNode().getLastLineField(), null);
        }

        for (InputField inputField : this.getFileDataInput()
                .getEnabledInputFields()) {
            try {
                Object value = this.getInputFieldValue(inputField);
                data.setFieldValue(inputField, value);
            } catch (Exception ex) {
                throw new RuntimeException("Erro na leitura do campo "
                        + "'" + inputField.getName() + "'.", ex);
            }
        }

    }

}
