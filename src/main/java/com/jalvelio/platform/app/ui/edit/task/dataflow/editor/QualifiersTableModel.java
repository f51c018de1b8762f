/*
 * Backs the selection dialog with one row per value in possibleQualifiers. Column 0 is an editable
 * check box held in a parallel boolean array, and column 1 is the value itself as read-only text.
 * The selection is read back from the flags in list order.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.List;

class QualifiersTableModel extends AbstractPropertyTableModel implements PropertyTableModel {

    private List<Enum> possibleQualifiers;
    private String[] columnNames = {
        "",
        "Saída"
    };
    /**
     * Indexed like possibleQualifiers and sized once in the constructor, so the list must keep its
     * size while the model is in use.
     */
    private boolean[] selectedFlags;

    public QualifiersTableModel(List<Enum> possibleQualifiers, List<Enum> selectedQualifiers) {
        this.possibleQualifiers = possibleQualifiers;
        selectedFlags = new boolean[this.possibleQualifiers.size()];

        // A row starts ticked when selectedQualifiers contains its value by equals, and extra
        // entries are ignored. Example: possible [A, B, C] with selected [C, X] gives flags
        // [false, false, true].
        for (int i = 0; i < possibleQualifiers.size(); i++) {
            Enum qualifier = possibleQualifiers.get(i);
            if (selectedQualifiers.contains(qualifier)) {
                selectedFlags[i] = true;
            }
        }
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int i) {
        return columnNames[i];
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 0) {
            return PropertyType.FLAG;
        } else if (column == 1) {
            return PropertyType.TEXT;
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public int getRowCount() {
        return possibleQualifiers.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return selectedFlags[row];
        } else if (column == 1) {
            return possibleQualifiers.get(row);
        } else {
            return null;
        }

    }

    /**
     * Only column 0 is stored. The value must be a non-null Boolean, because the cast unboxes it.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            selectedFlags[row] = (Boolean) value;
        }
    }

    /**
     * Walks the flags and the list together, so the result keeps list order. For example, flags
     * [true, false, true] over [A, B, C] yield [A, C].
     */
    public List<Enum> getSelectedQualifiers() {
        List<Enum> selectedQualifiers = new ArrayList<>();

        for (int i = 0; i < possibleQualifiers.size(); i++) {
            if (selectedFlags[i]) {
                selectedQualifiers.add(possibleQualifiers.get(i));
            }
        }

        return selectedQualifiers;
    }

    /**
     * True when no flag is set, which includes an empty list.
     */
    public boolean isSelectionEmpty() {
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i]) {
                return false;
            }
        }
        return true;
    }

}
