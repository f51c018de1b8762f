/*
 * Adapts the input fields of a FileDataInput to a six-column property table showing row number,
 * enabled flag, name, start position, size and field type. Rows map one to one onto
 * getInputFields. Each edit, add, remove or move writes straight to that list and then fires the
 * matching table event so the JTable repaints. Cells also report a PropertyType and, for the type
 * column, a list of allowed values, and disabled fields are drawn in gray.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.FixedTextInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

class FixedTextInputFieldsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {
    /**
     * Column order here must match the indices used in every switch below and the widths set by
     * the panel.
     */
    private String[] columnNames = {"#", "Habilitado", "Nome do Campo", "Posição Inicial", "Tamanho", "Tipo"};
    private FileDataInput fileDataInput;
    
    public FixedTextInputFieldsTableModel(FileDataInput fileDataInput) {
        this.fileDataInput = fileDataInput;
    }
       
    
    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        // Column 1 is a flag, 3 and 4 are numbers and 5 is an enumeration; the row number, the
        // name and any unknown column are plain text.
        switch(column) {
            case 0:
                return PropertyType.TEXT;
            case 1:
                return PropertyType.FLAG;
            case 2:
                return PropertyType.TEXT;
            case 3:
                return PropertyType.NUMBER;
            case 4:
                return PropertyType.NUMBER;
            case 5:
                return PropertyType.ENUMERATION;
            default:
                return PropertyType.TEXT;
        }
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }
    
    @Override
    public int getRowCount() {
        return this.fileDataInput.getInputFields().size();        
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        FixedTextInputField inputField = (FixedTextInputField)this.fileDataInput.getInputFields().get(rowIndex);
        
        switch(columnIndex) {
            // The row number shown is 1-based, so row 0 displays 1.
            case 0: return rowIndex + 1;
            case 1: return inputField.isEnabled();
            case 2: return inputField.getName();
            case 3: return inputField.getStartPosition();
            case 4: return inputField.getSize();
            case 5: return inputField.getFieldType();
        }        
        
        return null;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch(columnIndex) {
            // Only the row-number column is read-only; columns outside 0 to 5 are not editable
            // either.
            case 0: return false;
            case 1: return true;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return true;
            default: return false;
        }
    }
    
    @Override
    public List getCellPossibleValues(int row, int column) {
        // Only the type column offers a choice list, taken from the field itself; every other
        // column returns null.
        if(column == 5) {
            FixedTextInputField inputField = (FixedTextInputField)this.fileDataInput.getInputFields().get(row);
            return inputField.getPossibleFieldTypes();
        }
        return null;
    }
    
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        try {
            FixedTextInputField inputField = (FixedTextInputField)this.fileDataInput.getInputFields().get(rowIndex);
            
            switch(columnIndex) {
                case 0: break;
                case 1: 
                    inputField.setEnabled((Boolean)aValue);
                    // Toggling enabled fires a row update so the text color from getCellTextColor
                    // switches between black and gray.
                    this.fireTableRowsUpdated(rowIndex, rowIndex);
                    break;
                case 2: 
                    inputField.setName((String)aValue);
                    break;
                case 3: 
                    // Position and size arrive as strings and are parsed; text such as "12a"
                    // throws NumberFormatException, which is caught and shown, leaving the field
                    // unchanged.
                    inputField.setStartPosition(Integer.parseInt((String)aValue)); 
                    break;
                case 4: 
                    inputField.setSize(Integer.parseInt((String)aValue)); 
                    break;
                case 5: 
                    inputField.setFieldType((FieldType)aValue);
                    break;
            }
        } catch(Exception ex) {
            showError(ex);
        }
        
    }
    
    @Override
    public Color getCellTextColor(int row, int column) {
        InputField inputField = this.fileDataInput.getInputFields().get(row);
        
        if(inputField.isEnabled()) {
            return Color.BLACK;
        } else {
            return Color.GRAY;
        }
    }

    public int addInputField() {
        FixedTextInputField inputField = (FixedTextInputField)this.fileDataInput.addInputField();
        
        int index = this.fileDataInput.getInputFields().indexOf(inputField);
        
        // A field added after others starts where the previous one ends, so a previous start of 10
        // and size of 5 give a start of 15; a field at index 0 keeps its default start.
        if(index > 0) {
            FixedTextInputField previousField = (FixedTextInputField)this.fileDataInput.getInputFields().get(index - 1);
            inputField.setStartPosition(previousField.getStartPosition() + previousField.getSize());
        }
        
        this.fireTableRowsInserted(index, index);
        return index;
    }
    
    public void removeInputField(int index) {
        this.fileDataInput.getInputFields().remove(index);
        // The row is removed by index, so the caller's index must match the list position, which
        // holds because rows map one to one onto the list.
        this.fireTableRowsDeleted(index, index);
    }

    public int moveInputFieldUp(int index) {
        int newIndex = this.fileDataInput.getChildren().moveUp(this.fileDataInput.getInputFields().get(index));
        
        if(newIndex >= 0) {
            // The swapped pair is repainted: moving row 3 up returns 2 and updates rows 2 and 3.
            this.fireTableRowsUpdated(newIndex, newIndex + 1);
        }
        
        return newIndex;
    }
    
    public int moveInputFieldDown(int index) {
        int newIndex = this.fileDataInput.getChildren().moveDown(this.fileDataInput.getInputFields().get(index));
        
        if(newIndex >= 0) {
            // Moving down updates the row above the new index as well: moving row 2 down returns 3
            // and updates rows 2 and 3.
            this.fireTableRowsUpdated(newIndex - 1, newIndex);
        }
        
        return newIndex;
    }
}
