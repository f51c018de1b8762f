/*
 * Node selection dialog for fields. Every showOkDialog call adds a "Tipo" column to the selection
 * table, showing each field's type as an enumeration value, and then delegates to the general
 * dialog.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Window;

public class FieldsSelectionDialog<T extends Field> extends NodesSelectionDialog<T> {


    /**
     * getColumnValue casts each node to Field; the cast holds because the dialog lists nodes of
     * type T, which extends Field.
     */
    private NodesSelectionTableModel.AdditionalColumn additionalColumn = new NodesSelectionTableModel.AdditionalColumn() {
        @Override
        public String getColumnName() {
            return "Tipo";
        }

        @Override
        public PropertyType getColumnPropertyType() {
            return PropertyType.ENUMERATION;
        }

        @Override
        public Object getColumnValue(Node node) {
            return  (((Field)node).getFieldType());
        }
    };


    public FieldsSelectionDialog(Window owner) {
        super(owner);
        // The dialog is placed relative to its owner window once, at construction.
        setLocationRelativeTo(owner);
    }

    @Override
    public boolean showOkDialog(ListMap<? extends T> nodes, ListMap<? extends T> selectedNodes, String title,
                                String text, String nodeColumnName, boolean showCancel) {
        return super.showOkDialog(nodes, selectedNodes, title, text, nodeColumnName, additionalColumn, showCancel);
    }


}
