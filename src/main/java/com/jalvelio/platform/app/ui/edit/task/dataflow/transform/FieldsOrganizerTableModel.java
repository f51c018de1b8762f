/*
 * Backs a three-column table (enabled flag, field name, new name) that edits two shared lists of
 * field references: rename items and remove items. Rows first list every field of allFields in
 * order, then one grey, read-only row per missing field id, that is, a field id referenced by some
 * item but not found in allFields. The constructor resolves each item against allFields once,
 * recording field id to item id in two lookup maps and grouping unresolved items by field id.
 * Edits add or remove items directly in the lists passed in, and clearInvalidFields deletes the
 * unresolved items from them.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.task.dataflow.transform.RemoveItem;
import com.jalvelio.platform.core.node.task.dataflow.transform.RenameItem;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class FieldsOrganizerTableModel extends AbstractPropertyTableModel implements PropertyTableModel
{
    /**
     * Column order matters: getValueAt, setValueAt and isCellEditable key on index 0 (flag), 1
     * (read-only name) and 2 (new name).
     */
    private String[] columnNames = {"Habilitado", "Campo", "Novo Nome"};
    private ListMap<Field> allFields;
    private ListMap<RenameItem> renameItems;
    private ListMap<RemoveItem> removeItems;

    /**
     * Map a field id to the id of the rename or remove item that targets it; readers also check
     * that the id is still in the list, so an entry whose item has left the list reads as enabled
     * or as an empty new name.
     */
    private Map<String, String> renameItemsMap;
    private Map<String, String> removeItemsMap;
    /**
     * Keyed by the referenced field id, so a rename item and a remove item that point at the same
     * missing field share one entry and one table row.
     */
    private Map<String, InvalidField> invalidFieldsMap;

    /**
     * Holds, for one missing field id, at most one rename item id and one remove item id; a second
     * item of the same kind overwrites the earlier id.
     */
    private class InvalidField
    {
        private String refId;
        private String renameItemId;
        private String removeItemId;

        public InvalidField(String refId)
        {
            this.refId = refId;
            this.renameItemId = null;
            this.removeItemId = null;
        }

        public String getRefId()
        {
            return refId;
        }

        public void setRefId(String refId)
        {
            this.refId = refId;
        }

        public String getRenameItemId()
        {
            return renameItemId;
        }

        public String getRemoveItemId()
        {
            return removeItemId;
        }

        public void setRenameItemId(String renameItemId)
        {
            this.renameItemId = renameItemId;
        }

        public void setRemoveItemId(String removeItemId)
        {
            this.removeItemId = removeItemId;
        }
    }


    FieldsOrganizerTableModel(ListMap<Field> allFields, ListMap<RenameItem> renameItems, ListMap<RemoveItem> removeItems)
    {
        this.allFields = allFields;
        this.renameItems = renameItems;
        this.removeItems = removeItems;
        this.renameItemsMap = new HashMap<>();
        this.removeItemsMap = new HashMap<>();
        this.invalidFieldsMap = new HashMap<>();
        initModel();
    }


    /**
     * When allFields is null every item is unresolved; otherwise an item is unresolved only when
     * getById finds no field for its field id. If two items of one kind point at the same field,
     * the later one wins in its map.
     */
    private void initModel()
    {
        if( allFields != null )
        {
            for( RenameItem renameItem : renameItems )
            {
                Field field = allFields.getById(renameItem.getFieldId());
                if( field != null ) {
                    renameItemsMap.put(field.getId(), renameItem.getId());
                } else {
                    addInvalid(renameItem);
                }
            }
            for( RemoveItem removeItem : removeItems )
            {
                Field field = allFields.getById(removeItem.getFieldId());
                if( field != null ) {
                    removeItemsMap.put(field.getId(), removeItem.getId());
                } else {
                    addInvalid(removeItem);
                }
            }
        }
        else
        {
            for( RenameItem renameItem : renameItems )
            {
                addInvalid(renameItem);
            }
            for( RemoveItem removeItem : removeItems )
            {
                addInvalid(removeItem);
            }
        }
    }


    /**
     * Any reference that is not a RenameItem is recorded as a remove item.
     */
    private void addInvalid(FieldReference fieldRef)
    {
        String fieldRefId = fieldRef.getFieldId();
        InvalidField invalidField = invalidFieldsMap.get(fieldRefId);
        if( invalidField == null ) {
            invalidField = new InvalidField(fieldRefId);
            invalidFieldsMap.put(fieldRefId, invalidField);
        }
        if( fieldRef instanceof RenameItem ) {
            invalidField.setRenameItemId(fieldRef.getId());
        } else {
            invalidField.setRemoveItemId(fieldRef.getId());
        }
    }


    /**
     * Column 0 is a flag cell; columns 1 and 2 are text.
     */
    @Override
    public PropertyType getCellPropertyType(int row, int column)
    {
        switch( column )
        {
            case 0:
                // Enabled
                return PropertyType.FLAG;
        }
        // Others
        return PropertyType.TEXT;
    }


    @Override
    public int getRowCount()
    {
        // Valid rows come first, then invalid rows; e.g. 5 fields and 2 missing field ids give 7
        // rows, where rows 5 and 6 are invalid.
        int rowCount = 0;
        if( allFields != null )
            rowCount += allFields.size();
        rowCount += invalidFieldsMap.size();
        return rowCount;
    }


    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows at or past allFields.size() are the invalid ones and show only placeholders, not
        // which item is affected.
        if( allFields != null && rowIndex < allFields.size() )
        {
            Field field = allFields.get(rowIndex);
            switch( columnIndex )
            {
                case 0:
                    // Enabled
                    return getEnabledField(field);
                case 1:
                    // Field name
                    return field.getName();
                case 2:
                    // New field name
                    return getNewName(field);
            }
        }
        else // Invalid nodes
        {
            switch( columnIndex )
            {
                case 0:
                    return false;
                case 1:
                    return "<inválido>";
                case 2:
                    return "<inválido>";
            }
        }
        return null;
    }


    @Override
    public Color getCellTextColor(int row, int column)
    {
        // Disabled fields (those with a live remove item) and every invalid row are grey; enabled
        // fields use the inherited color.
        if( allFields != null && row < allFields.size() )
        {
            Field field = allFields.get(row);

            if( getEnabledField(field) )
                return super.getCellTextColor(row, column);
            else
                return Color.GRAY;
        }
        else
        {
            return Color.GRAY;
        }
    }


    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Edits are expected only on valid rows, since isCellEditable refuses invalid rows and
        // column 1.
        Field field = allFields.get(rowIndex);

        switch( columnIndex )
        {
            case 0:
                // Enabled
                if( (Boolean) aValue )
                {
                    // Enabling Field, remove the removeItem for this field
                    String removeItemId = removeItemsMap.get(field.getId());
                    // Checking the flag drops the remove item recorded for this field; unchecking
                    // adds a new one.
                    removeItems.removeById(removeItemId);
                }
                else
                {
                    // Disabling Field, add removeItem for this field
                    RemoveItem removeItem = new RemoveItem();
                    // The new item's id is stored under the field id, so getEnabledField returns
                    // false for this row from now on.
                    removeItem.setReferencedNode(field);
                    removeItems.add(removeItem);
                    removeItemsMap.put(field.getId(), removeItem.getId());
                }
                fireTableRowsUpdated(rowIndex, rowIndex);
                break;
            case 2:
                // New Name
                String newName = (String) aValue;

                // An empty new name means no rename: the rename item leaves the list, and
                // getNewName then returns an empty string because containsId fails.
                if( newName.equals("") )
                {
                    // Empty, remove renameItem for this field (if exists)
                    String renameItemId = renameItemsMap.get(field.getId());
                    if( renameItemId != null )
                    {
                        renameItems.removeById(renameItemId);
                    }
                    break;
                }

                // Reuses the recorded rename item while it is still in the list; otherwise creates
                // one, so editing a field twice keeps a single item for it.
                RenameItem renameItem = null;
                String renameItemId = renameItemsMap.get(field.getId());

                if( renameItemId != null )
                    renameItem = renameItems.getById(renameItemId);

                if( renameItem != null )
                {
                    // Item already added to list, just change the new name
                    renameItem.setNewFieldName(newName);
                }
                else
                {
                    // New item
                    renameItem = new RenameItem();
                    renameItem.setReferencedNode(field);
                    renameItem.setNewFieldName(newName);
                    renameItems.add(renameItem);
                }

                // Needed for a new item; for an existing item it writes the same id again.
                renameItemsMap.put(field.getId(), renameItem.getId());
                break;
            default:
                super.setValueAt(aValue, rowIndex, columnIndex);
        }
    }


    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }


    /**
     * Empty string when no rename item is recorded or the recorded one is no longer in the list.
     */
    private String getNewName(Field field)
    {
        String renameItemId = renameItemsMap.get(field.getId());
        if( (renameItemId != null) &&
            renameItems.containsId(renameItemId) )
            return renameItems.getById(renameItemId).getNewFieldName();
        else
            return "";
    }


    /**
     * A field is enabled unless a remove item recorded for it is still present in removeItems.
     */
    private boolean getEnabledField(Field field)
    {
        String removeItemId = removeItemsMap.get(field.getId());
        return (removeItemId == null) ||
               (!removeItems.containsId(removeItemId));
    }


    /**
     * Only the flag and new-name cells of valid rows are editable; field names and every invalid
     * row are read-only.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if( allFields != null && rowIndex < allFields.size() )
        {
            switch( columnIndex )
            {
                case 0: // Enable/disable
                case 2: // New Name
                    return true;
                default:
                    return false;
            }
        }
        else
        {
            // Invalid row
            return false;
        }
    }


    /**
     * Deletes from the shared lists every rename and remove item that referenced a missing field,
     * then empties invalidFieldsMap so getRowCount drops the invalid rows. No table event is fired
     * here.
     */
    void clearInvalidFields()
    {
        Iterator it = invalidFieldsMap.entrySet().iterator();
        while( it.hasNext() )
        {
            Map.Entry pairs = (Map.Entry) it.next();
            System.out.println(pairs.getKey() + " = " + pairs.getValue());

            InvalidField invalidField = (InvalidField) pairs.getValue();

            if( invalidField.getRenameItemId() != null )
            {
                renameItems.removeById(invalidField.getRenameItemId());
            }
            if( invalidField.getRemoveItemId() != null )
            {
                removeItems.removeById(invalidField.getRemoveItemId());
            }
            it.remove(); // avoids a ConcurrentModificationException
        }
    }


    /**
     * Maps an item to a row: its field's index in allFields (-1 when absent or when allFields is
     * null). An item without a field maps to the first invalid row, e.g. index 5 with 5 fields, or
     * to -1 when there are no invalid rows.
     */
    int indexOfItem(FieldReference item)
    {
        Field field = item.getField();

        if( field != null )
        {
            int index = (allFields != null) ? allFields.indexOf(field) : -1;
            return index;
        }
        else if( !invalidFieldsMap.isEmpty() )
        {
            return (allFields != null) ? allFields.size() : 0;
        }
        else
        {
            return -1;
        }
    }

}
