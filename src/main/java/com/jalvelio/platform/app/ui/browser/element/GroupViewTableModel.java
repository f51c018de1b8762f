/*
 * Abstract table model that fixes the column layout and types for a grouping result at a given
 * depth, leaving row data to subclasses. Columns are the first level grouped fields, then one per
 * measure, then an optional count column. Three parallel lists hold the name, Java class and
 * FieldType for each column index. Cells are never editable.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.edit.NodeTableModelUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.node.transformation.GroupedField;
import com.jalvelio.platform.core.node.transformation.Measure;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class GroupViewTableModel extends AbstractTableModel implements TableModel {

    protected GroupTransformation groupTransformation;
    /**
     * Number of grouped fields shown as leading columns; it must not exceed the transformation's
     * grouped field count, or the lookup in the constructor fails.
     */
    protected int level;
    protected List<String> columnNames;
    protected List<Class> columnClasses;
    protected List<FieldType> fieldTypes;

    public GroupViewTableModel(Model model, GroupTransformation groupTransformation, int level) {
        this.groupTransformation = groupTransformation;
        this.level = level;
        
        GroupedField field;

        columnNames = new ArrayList<>();
        columnClasses = new ArrayList<>();
        fieldTypes = new ArrayList<>();
        // The loop runs from 1 to level to read entries 0 to level-1. Example: level 2, three
        // measures and the count field enabled give 2 + 3 + 1 = 6 columns.
        for (int i = 1; i <= level; i++) {
            field = groupTransformation.getGroupedFields().get(i - 1);
            columnNames.add(field.getName());
            columnClasses.add(NodeTableModelUtil.getClassForFieldType(field.getFieldType()));
            fieldTypes.add(field.getFieldType());
        }
        
        for (Measure measure: groupTransformation.getMeasures()) {
            columnNames.add(measure.getName());
            // COUNT is always a Long and AVG a Double, whatever the measured field's type; SUM,
            // MIN and MAX follow the measured field's type.
            switch (measure.getGroupOperation()) {
                case COUNT:
                    columnClasses.add(Long.class);
                    fieldTypes.add(FieldType.BIGINT);
                    break;
                case AVG:
                    columnClasses.add(Double.class);
                    fieldTypes.add(FieldType.NUMBER);
                    break;
                case SUM:
                case MIN:
                case MAX:
                    // Integer-like types, BOOLEAN included, become a Long BIGINT column; NUMBER
                    // maps to Double and DATE_TIME to Date. Any other type makes construction
                    // throw.
                    if (measure.getFieldType() == FieldType.BOOLEAN ||
                            measure.getFieldType() == FieldType.BIGINT ||
                            measure.getFieldType() == FieldType.SMALLINT) {
                        columnClasses.add(Long.class);
                        fieldTypes.add(FieldType.BIGINT);
                    } else if (measure.getFieldType() == FieldType.NUMBER) {
                        columnClasses.add(Double.class);
                        fieldTypes.add(FieldType.NUMBER);
                    } else if (measure.getFieldType() == FieldType.DATE_TIME) {
                        columnClasses.add(Date.class);
                        fieldTypes.add(FieldType.DATE_TIME);
                    } else {
                        throw new RuntimeException("Unsupported field type: " + 
                                measure.getFieldType().toString());
                    }
                    break;
                default:
                    throw new RuntimeException("Unsupported measure type: " + 
                            measure.getGroupOperation().toString());
            }
        }
        
        // The count column comes last, after every measure.
        if (groupTransformation.isCountFieldEnabled()) {
            columnNames.add("Quantidade");
            columnClasses.add(Long.class);
            fieldTypes.add(FieldType.BIGINT);
        }
    }
    
    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }
    
    public boolean isCellEditable(int row, int column) {
        return false;
    }
    
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses.get(columnIndex);
    }
    
    /**
     * Gives the column's FieldType, which for measures is the result type chosen in the
     * constructor, not the measured field's own type.
     */
    public FieldType getFieldType(int column) {
        return fieldTypes.get(column);
    }
}
