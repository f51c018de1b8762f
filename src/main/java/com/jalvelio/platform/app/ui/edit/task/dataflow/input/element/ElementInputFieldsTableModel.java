/*
 * Presents one row per input field candidate in three columns: an enabled flag, the source field
 * name and the field type. Ticking or unticking the flag adds or removes an ElementInputField in
 * the element data input's field list. Each new field is inserted after the nearest enabled
 * candidate above it, so the list follows the candidate order. A candidate without a source field
 * is shown as invalid and can only be unticked. Disabled rows are drawn in gray, and the name
 * column carries the source field's icon.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;

import javax.swing.Icon;

class ElementInputFieldsTableModel extends AbstractPropertyTableModel implements PropertyTableModel
{
    /**
     * Columns are addressed by index throughout: 0 is the flag, 1 the name, 2 the type. The
     * panel's width setup uses the same order.
     */
    private String[] columnNames = new String[] { "Habilitado", "Nome", "Tipo" };

    private ElementDataInput elementDataInput;
    private ListMap<InputFieldCandidate> inputFieldCandidates;

    public ElementInputFieldsTableModel(ElementDataInput elementDataInput, ListMap<InputFieldCandidate> inputFieldCandidates)
    {
        this.elementDataInput = elementDataInput;
        this.inputFieldCandidates = inputFieldCandidates;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public int getRowCount()
    {
        // A null candidate list yields an empty table rather than an exception here.
        if (inputFieldCandidates != null)
        {
            return inputFieldCandidates.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        InputFieldCandidate inputFieldCandidate = inputFieldCandidates.get(rowIndex);
        if (columnIndex == 0)
        {
            return inputFieldCandidate.isEnabled();
        }
        else if (columnIndex == 1)
        {
            // A candidate whose source field is null has no name to show, so a fixed placeholder
            // text is returned.
            ElementField field = inputFieldCandidate.getSourceField();
            if (field != null)
            {
                return field.getName();
            }
            else
            {
                return "<inválido>";
            }
        }
        else if (columnIndex == 2)
        {
            // The type stored on the existing input field with the candidate's id is preferred.
            // Otherwise the source field's type is used, and null is returned when neither exists.
            // The cast assumes this input's fields are ElementInputField instances.
            ElementInputField elementInputField = (ElementInputField)elementDataInput.getInputFields().getById(inputFieldCandidate.getId());
            if (elementInputField != null)
            {
                return elementInputField.getFieldType().toString();
            }
            else
            {
                ElementField field = inputFieldCandidate.getSourceField();
                if (field != null)
                {
                    return field.getFieldType().toString();
                }
                else
                {
                    return null;
                }
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        InputFieldCandidate inputFieldCandidate = inputFieldCandidates.get(rowIndex);
        if (columnIndex == 0)
        {
            // Candidates with a source field can be toggled either way. One without a source field
            // is editable only while enabled, so it can be unticked but never re-enabled. Enabling
            // needs a source field to build the new input field.
            if (inputFieldCandidate.getSourceField() != null)
            {
                return true;
            }
            else
            {
                return inputFieldCandidate.isEnabled();
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        InputFieldCandidate inputFieldCandidate = inputFieldCandidates.get(rowIndex);
        if (columnIndex == 0)
        {
            boolean enabled = (Boolean)aValue;
            // Disabling removes the input field by the id the candidate holds, then clears that
            // link on the candidate.
            if (inputFieldCandidate.isEnabled() && !enabled)
            {
                elementDataInput.getInputFields().removeById(inputFieldCandidate.getInputFieldId());
                inputFieldCandidate.setInputFieldId(null);
            }
            else if (!inputFieldCandidate.isEnabled() && enabled)
            {
                // Enabling builds a new input field from the candidate's source field and links
                // its id to the candidate before inserting it.
                ElementInputField inputField = elementDataInput.getNewInputField(inputFieldCandidate.getSourceField());
                inputFieldCandidate.setInputFieldId(inputField.getId());
                // Scans upward for the nearest enabled candidate and inserts right after its input
                // field, or at index 0 if none is found. Example: A at list index 0, B disabled, C
                // being ticked; the scan from C finds A, so C goes to index 1.
                int previousEnabledIndex = -1;
                for (int i = rowIndex - 1; i >= 0; i--)
                {
                    InputFieldCandidate previousInputFieldCandidate = inputFieldCandidates.get(i);
                    if (previousInputFieldCandidate.isEnabled())
                    {
                        InputField previousInputField = elementDataInput.getInputFields().getById(previousInputFieldCandidate.getInputFieldId());
                        previousEnabledIndex = elementDataInput.getInputFields().indexOf(previousInputField);
                        break;
                    }
                }
                int index = previousEnabledIndex + 1;
                elementDataInput.getInputFields().add(index, inputField);
            }

            // Only this row is redrawn, which also applies the new text color from
            // getCellTextColor.
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column)
    {
        if (column == 0)
        {
            // The enabled column uses the flag property type; the name and type columns are plain
            // text.
            return PropertyType.FLAG;
        }
        else if (column == 2)
        {
            return PropertyType.TEXT;
        }
        else
        {
            return PropertyType.TEXT;
        }
    }

    @Override
    public Color getCellTextColor(int row, int column)
    {
        // Color depends only on the row's enabled state, so a whole disabled row turns gray.
        if (inputFieldCandidates.get(row).isEnabled())
        {
            return Color.BLACK;
        }
        else
        {
            return Color.GRAY;
        }
    }

    @Override
    public Icon getCellIcon(int row, int column)
    {
        // Only the name column gets an icon, taken from the source field; invalid rows get none.
        if (column == 1)
        {
            InputFieldCandidate inputFieldCandidate = inputFieldCandidates.get(row);
            ElementField field = inputFieldCandidate.getSourceField();
            if (field != null)
            {
                return field.getIcon(IconType.SMALL);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

}
