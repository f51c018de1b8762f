/*
 * Adapts a loaded file preview to a read-only Swing table with one row per preview line and one
 * column per field, each column titled with the preview's field name.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.io.file.FilePreview;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class FilePreviewTableModel extends AbstractTableModel {

    private FilePreview filePreview;
    private List<FieldType> fieldTypes;

    public FilePreviewTableModel(FilePreview filePreview, List<FieldType> fieldTypes) {
        // Both checks run at construction so getValueAt can index fieldTypes by column; for
        // example, a preview with 5 fields and 4 types is rejected here.
        if (!filePreview.isLoaded()) {
            throw new RuntimeException("The file preview is not loaded.");
        }
        if (filePreview.getFieldCount() != fieldTypes.size()) {
            throw new RuntimeException("The file preview has a different fieldCount than the size of fileTypes.");
        }
        this.filePreview = filePreview;
        this.fieldTypes = fieldTypes;
    }

    @Override
    public int getColumnCount() {
        return filePreview.getFieldCount();
    }

    @Override
    public int getRowCount() {
        return filePreview.getLineCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Parses the raw text on every call, so each repaint re-parses the value into its column's
        // type.
        return FieldUtil.parseFieldValue(fieldTypes.get(columnIndex), filePreview.getValue(rowIndex, columnIndex));
    }

    @Override
    public String getColumnName(int column) {
        return filePreview.getFieldName(column);
    }
}
