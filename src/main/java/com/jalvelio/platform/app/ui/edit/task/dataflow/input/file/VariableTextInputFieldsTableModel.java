/*
 * Table model that shows a FileDataInput's field list in four columns: the 1-based row number, the
 * enabled flag, the field name and the field type. Edits are written back into the field objects.
 * Every call reads the list afresh rather than copying it, so row counts and values follow the
 * list directly. The PropertyTableModel methods tell the property table which editor, which
 * choices and which text color each cell gets.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.TextLineAction;
import com.jalvelio.platform.core.node.task.dataflow.input.VariableTextFileType;
import com.jalvelio.platform.core.node.task.dataflow.input.VariableTextInputField;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

public class VariableTextInputFieldsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

    /**
     * Four fixed columns; the panel sets its widths by these same indexes 0 to 3.
     */
    private String[] columnNames = {"#", "Habilitado", "Nome do Campo", "Tipo"};
    private FileDataInput fileDataInput;
    private VariableTextFileType fileType;

    public VariableTextInputFieldsTableModel(FileDataInput fileDataInput) {
        this.fileDataInput = fileDataInput;
        // The cast requires the input's file type to be a VariableTextFileType; it is read once
        // here and used by isCellEditable.
        this.fileType = (VariableTextFileType) fileDataInput.getFileType();
    }

    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 1) {
            return PropertyType.FLAG;
        } else if (column == 3) {
            return PropertyType.ENUMERATION;
        }
        return PropertyType.TEXT;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return fileDataInput.getInputFields().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Column 0 is only a display number, e.g. row 0 shows 1, and it is never editable.
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            return fileDataInput.getInputFields().get(rowIndex).isEnabled();
        } else if (columnIndex == 2) {
            return fileDataInput.getInputFields().get(rowIndex).getName();
        } else if (columnIndex == 3) {
            return fileDataInput.getInputFields().get(rowIndex).getFieldType();
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            return true;
        } else if (columnIndex == 2) {
            // Names are locked whenever the file type's first-line action is EXTRACT_FIELD_NAMES.
            return fileType.getFirstLineAction() != TextLineAction.EXTRACT_FIELD_NAMES;
        } else if (columnIndex == 3) {
            return true;
        }
        return false;
    }

    public List getCellPossibleValues(int row, int column) {
        if (column == 3) {
            // Only the type column offers a choice list, taken per field; every other column
            // returns null.
            VariableTextInputField inputField = (VariableTextInputField) fileDataInput.getInputFields().get(row);
            return inputField.getPossibleFieldTypes();
        }
        return null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Each field is cast to VariableTextInputField, so the list must hold only that type;
        // writes to column 0 are ignored.
        VariableTextInputField inputField = (VariableTextInputField) fileDataInput.getInputFields().get(rowIndex);
        if (columnIndex == 1) {
            inputField.setEnabled((Boolean) aValue);
            // Only the enabled flag fires a row update. That repaints the whole row, so the gray
            // or black color from getCellTextColor shows in every column. Name and type edits
            // leave the notification to the cell editor.
            fireTableRowsUpdated(rowIndex, rowIndex);
        } else if (columnIndex == 2) {
            inputField.setName((String) aValue);
        } else if (columnIndex == 3) {
            inputField.setFieldType((FieldType) aValue);
        }
    }

    public Color getCellTextColor(int row, int column) {
        // A disabled field is drawn gray in every column, an enabled one black.
        if (fileDataInput.getInputFields().get(row).isEnabled()) {
            return Color.BLACK;
        } else {
            return Color.GRAY;
        }
    }
}
