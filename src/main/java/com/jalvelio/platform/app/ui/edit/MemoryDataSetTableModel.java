/*
 * Presents a MemoryDataSet as a Swing table model with one column per field in the given list,
 * optionally preceded by a 1-based row-number column. Column classes are worked out once, in the
 * constructor, from each field's type. Each cell read moves the data set's current position to the
 * requested row and then reads the field there, so every getValueAt call repositions that shared
 * cursor. Failures from the data set are absorbed: the row count becomes zero and a failed cell
 * shows a fixed error text.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.runtime.MemoryDataSet;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.PropertyType;

public class MemoryDataSetTableModel extends AbstractPropertyTableModel implements PropertyTableModel{
    
    private MemoryDataSet dataSet;
    private ListMap<Field> fields;
    private boolean showRowNumber;
    /**
     * Indexed by field position, not by table column; when the row-number column is shown, callers
     * subtract one before indexing.
     */
    private Class<?>[] columnClasses;
    
    public MemoryDataSetTableModel(MemoryDataSet dataSet, ListMap<? extends Field> fields, boolean showRowNumber) {
        super();
        this.dataSet = dataSet;
        this.fields = ListMaps.unmodifiableListMap(fields);
        this.showRowNumber = showRowNumber;
        this.columnClasses = new Class<?>[fields.size()];
        for(int i = 0; i < fields.size(); i ++ ) {
            this.columnClasses[i] = NodeTableModelUtil.getClassForFieldType(fields.get(i).getFieldType());
        }
    }
    
    @Override
    public int getColumnCount() {
        if(showRowNumber) {
            return fields.size()+1;
        }
        return fields.size();
    }
    
    @Override
    public String getColumnName(int column) {
        if(showRowNumber) {
            if(column == 0) {
                return "#";
            }
            // With the row-number column, table column n maps to field n-1, so column 3 shows the
            // field at index 2.
            return fields.get(column - 1).getName();
        } 
        return fields.get(column).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(showRowNumber) {
            if(columnIndex == 0) {
                return Integer.class;
            }
            return columnClasses[columnIndex - 1];
        }
        return columnClasses[columnIndex];
    }

    @Override
    public int getRowCount() {
        try {
            // Any exception from the data set yields zero rows, so the table shows as empty
            // instead of failing while painting.
            return dataSet.getDataCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        // Every cell reports text as its property type, whatever the column class says.
        return PropertyType.TEXT;
    }

    
    
    public Field getFieldAt(int column) {
        if(showRowNumber) {
            if(column == 0) {
                // The row-number column has no field behind it, so callers get null for column 0.
                return null;
            }
            return fields.get(column - 1);
        } 
        return fields.get(column);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Field field = null;
        if(showRowNumber) {
            if(columnIndex == 0) {
                // Rows are numbered from 1, so row index 0 displays 1.
                return rowIndex+1;
            }else {
                field = fields.get(columnIndex - 1);
            }
        } else {
            field = fields.get(columnIndex);
        }
        try {
            // The read that follows depends on this move, because getFieldValue reads from the
            // data set's current position.
            dataSet.moveTo(rowIndex);
            return dataSet.getFieldValue(field);
        } catch (Exception ex) {
            // A failed read is shown as a fixed text in the cell instead of being thrown to the
            // table.
            return "ERRO";
        }
    }

    public MemoryDataSet getDataSet() {
        return dataSet;
    }
    
    
}
