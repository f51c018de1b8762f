package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.util.Arrays;
import java.util.Set;

/**
 * A table model to allow field selection in different ways.
 */
public class ElementFieldsSelectionTableModel
        extends AbstractNodePropertyTableModel implements PropertyTableModel {

    private ListMap<? extends ElementField> fields;
    /**
     * One flag per field, matched by index to fields. The array is sized once, so the fields list
     * must not change size while this model is in use.
     */
    private boolean[] fieldsSelectedFlag;


    /**
     * Creates a new instance of <code>ElementFieldsSelectionTableModel</code>.
     *
     * @param fields the fields list.
     */
    public ElementFieldsSelectionTableModel(ListMap<? extends ElementField> fields) {
        // The cast picks the Set overload; a bare null would match both two-argument constructors
        // and not compile.
        this(fields, (Set) null);
    }

    /**
     * Creates a new instance of <code>ElementFieldsSelectionTableModel</code>.
     *
     * @param fields         the fields list.
     * @param selectedFields the pre selected fields to set.
     */
    public ElementFieldsSelectionTableModel(ListMap<? extends ElementField> fields,
                                            ListMap<? extends ElementField> selectedFields) {
        this(fields, (selectedFields == null) ? null : selectedFields.getIdsSet());
    }

    /**
     * Creates a new instance of <code>ElementFieldsSelectionTableModel</code>.
     *
     * @param fields          the fields list.
     * @param selectedFieldIds the pre selected fields ids to set.
     */
    public ElementFieldsSelectionTableModel(ListMap<? extends ElementField> fields,
                                            Set<String> selectedFieldIds) {
        this.fields = fields;

        // Every row starts unselected, and a null selection leaves it that way.
        this.fieldsSelectedFlag = new boolean[this.fields.size()];

        if (selectedFieldIds != null) {
            setSelectedFieldIds(selectedFieldIds);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        // Column 0 is the selection check box and column 1 the field itself; any other column has
        // no type.
        if (column == 0) {
            return PropertyType.FLAG;
        } else if (column == 1) {
            return PropertyType.IDENTIFIABLE_REFERENCE;
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        return fields.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the check box column can be edited; the field column is read-only.
        return (columnIndex == 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "";
        } else if (columnIndex == 1) {
            return "Campo";
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return fieldsSelectedFlag[rowIndex];
        } else if (columnIndex == 1) {
            return fields.get(rowIndex);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Expects a Boolean; a null value throws NullPointerException on unboxing.
            fieldsSelectedFlag[rowIndex] = (Boolean) aValue;
        }
    }

    /**
     * Returns the currently selected fields.
     *
     * @return the selected fields.
     */
    public ListMap<ElementField> getSelectedFields() {
        ListMap<ElementField> selectedFields = new ArrayListMap<ElementField>();
        // The result keeps the order of fields, not the order in which rows were ticked.
        for (int i = 0; i < fields.size(); i++) {
            if (fieldsSelectedFlag[i]) {
                selectedFields.add(fields.get(i));
            }
        }
        return selectedFields;
    }

    /**
     * Sets the currently selected fields.
     *
     * @param selectedFields the selected fields to set.
     */
    public void setSelectedFields(ListMap<? extends ElementField> selectedFields) {
        setSelectedFieldIds((selectedFields == null) ? null : selectedFields.getIdsSet());
    }

    /**
     * Sets the currently selected field ids.
     *
     * @param selectedFieldIds the selected field ids to set.
     */
    public void setSelectedFieldIds(Set<String> selectedFieldIds) {
        // Replaces the previous selection instead of adding to it, so null clears every row.
        Arrays.fill(fieldsSelectedFlag, false);
        if (selectedFieldIds != null) {
            for (String selectedFieldId : selectedFieldIds) {
                int index = fields.indexOf(fields.getById(selectedFieldId));
                // Ids that give no index in fields are ignored.
                if (index >= 0) {
                    fieldsSelectedFlag[index] = true;
                }
            }
        }
    }

    /**
     * Sets the field selected flag.
     *
     * @param fieldIndex the field index.
     * @param selected   the selected flag.
     */
    public void setFieldSelected(int fieldIndex, boolean selected) {
        // No bounds check; an index outside the fields list throws ArrayIndexOutOfBoundsException.
        fieldsSelectedFlag[fieldIndex] = selected;
    }
}
