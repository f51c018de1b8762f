/*
 * Edits the ordered list of parts of a string-append field generator. A toolbar with add, move up,
 * move down and remove buttons sits above a property table. A private model backs the table and
 * reads and writes each part directly through the generator's parts list, so edits apply to the
 * node at once. setStringAppendFieldGenerator must be called before any button or selection
 * method, since both the generator field and the table model start unset. Button handlers change
 * the list through the model, then restore selection and scrolling on the table.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform.generator;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.transform.generator.StringAppendFieldGenerator;
import com.jalvelio.platform.core.node.task.dataflow.transform.generator.StringAppendPart;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class StringAppendPartsPanel extends javax.swing.JPanel {

    private StringAppendFieldGenerator fieldGenerator = null;
    
    private PropertyTable table;
    private JScrollPane scrollPane;
    private StringAppendPartsTableModel tableModel;
    
    public StringAppendPartsPanel() {
        initComponents();
        
        // The toolbar is created inside initComponents, so it must exist before it is styled here.
        GuiBuilder.configureToolBar(jToolBar1);
                
        // The table is built by hand after the generated form so it fills the center of the
        // BorderLayout below the toolbar. Auto-resize is off so the preferred widths set later
        // hold, and multiple-row selection lets remove act on several parts.
        this.table = new PropertyTable();
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.scrollPane = GuiBuilder.createScrollPane(this.table);
        add(this.scrollPane, BorderLayout.CENTER);
    }    

    /**
     * Builds a new model on each call and applies the column widths after setModel, so they apply
     * to the columns of the new four-column model.
     */
    public void setStringAppendFieldGenerator(StringAppendFieldGenerator fieldGenerator) {
        this.fieldGenerator = fieldGenerator;
        this.tableModel = new StringAppendPartsTableModel(fieldGenerator);
        this.table.setModel(this.tableModel);
        
        this.table.getColumnModel().getColumn(0).setPreferredWidth(100);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(250);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(100);
        this.table.getColumnModel().getColumn(3).setPreferredWidth(100);
    }
    
    /**
     * Guards the single-row actions by warning and returning false when more than one row or no
     * row is selected. For example, with two rows selected, the "select only one" warning shows
     * and nothing moves.
     */
    private boolean checkOnlyOneMappingIsSelected() {
        if (this.table.getSelectedRowCount() > 1) {
            GuiHelper.showWarning(this, "Selecione apenas um campo.");
            return false;
        }
        else if (this.table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um campo.");
            return false;
        }
        return true;
    }

    /**
     * Rows map one-to-one to entries of the parts list, so the part's list index is its row. A
     * part not in the list (index -1) leaves the selection unchanged.
     */
    public void selectStringAppendPart(StringAppendPart part) {
        int index = fieldGenerator.getParts().indexOf(part);
        if (index >= 0) {
            table.setRowSelectionInterval(index, index);
        }
    }
    

    // Fixed columns: prefix, field, suffix and skip-on-empty flag of each part
    private static class StringAppendPartsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {
        
        private StringAppendFieldGenerator fieldGenerator;
        /**
         * The column index fixes the meaning: 0 is the prefix, 1 the field, 2 the suffix and 3 the
         * skip flag. getCellPropertyType, getValueAt, isCellEditable and setValueAt all rely on
         * this order.
         */
        private String[] columnNames = new String[] {
            "Prefixo", "Campo", "Sufixo", "Pular Valor Vazio"
        };

        public StringAppendPartsTableModel(StringAppendFieldGenerator fieldGenerator) {
            this.fieldGenerator = fieldGenerator;
        }
        
        @Override
        public int getRowCount() {
            // The row count is read live from the parts list, so the table only reflects a list
            // change after a table event is fired for it.
            return fieldGenerator.getParts().size();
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
        public PropertyType getCellPropertyType(int row, int column) {
            if (column == 1) {
                return PropertyType.IDENTIFIABLE_REFERENCE;
            } else if ( column == 3) {
                return PropertyType.FLAG;
            } else {
                return PropertyType.TEXT;
            }
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return fieldGenerator.getParts().get(rowIndex).getPrefix();
            } else if (columnIndex == 1) {
                Field field = fieldGenerator.getParts().get(rowIndex).getField();
                // A part whose field is unset shows a placeholder text instead of null, so the
                // cell still renders something readable.
                if (field != null) {
                    return field;
                } else {
                    return "<inválido>";
                }             
            } else if (columnIndex == 2) {
                return fieldGenerator.getParts().get(rowIndex).getSufix();
            } else if (columnIndex == 3) {
                return fieldGenerator.getParts().get(rowIndex).isSkipOnNull();
            } else {
                return null;
            }
            
        }
        
        @Override
        public Color getCellTextColor(int row, int column) {
            // The whole row turns red when the part reports itself as not valid, and black
            // otherwise.
            if (fieldGenerator.getParts().get(row).isValid()) {
                return Color.BLACK;
            } else {
                return Color.RED;
            }
        }        
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Column 1 is read-only; in this panel a part's field is set only through the add
            // dialog.
            return columnIndex == 0 || columnIndex == 2 || columnIndex == 3;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Values are cast to the column's type, so column 3 expects a Boolean from the flag
            // editor. A non-editable column index is ignored.
            if (columnIndex == 0) {
                fieldGenerator.getParts().get(rowIndex).setPrefix((String)aValue);
            } else if (columnIndex == 2) {
                fieldGenerator.getParts().get(rowIndex).setSufix((String)aValue);
            } else if (columnIndex == 3) {
                fieldGenerator.getParts().get(rowIndex).setSkipOnNull((Boolean)aValue);
            }
        }

        /**
         * Moves the part within the generator's children list and returns its new index, or a
         * negative value when it did not move. Only the two swapped rows are redrawn; for example,
         * moving row 2 up gives newIndex 1 and repaints rows 1 and 2.
         */
        public int moveRowUp(int row) {
            int newIndex = fieldGenerator.getChildren().moveUp(fieldGenerator.getParts().get(row));
            if (newIndex >= 0) {
                this.fireTableRowsUpdated(newIndex, newIndex + 1);
            }
            return newIndex;
        }
        
        /**
         * Mirror of moveRowUp; for example, moving row 1 down gives newIndex 2 and repaints rows 1
         * and 2.
         */
        public int moveRowDown(int row) {
            int newIndex = fieldGenerator.getChildren().moveDown(fieldGenerator.getParts().get(row));
            if (newIndex >= 0) {
                this.fireTableRowsUpdated(newIndex - 1, newIndex);
            }
            return newIndex;
        }        
        
        /**
         * Removes from the highest index down so earlier removals do not shift later ones. The
         * array must be ascending, as getSelectedRows returns it; for example, {1, 3} deletes
         * index 3 and then index 1.
         */
        public void removeRows(int[] rows) {
            for(int i = rows.length - 1; i >= 0; --i) {
                fieldGenerator.getParts().remove(rows[i]);
            }
            fireTableDataChanged();
        }        
        
    }    
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar1 = new javax.swing.JToolBar();
        jButtonAddFields = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonMoveFieldUp = new javax.swing.JButton();
        jButtonMoveFieldDown = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonRemoveFields = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonAddFields.setIcon(AppUiIcons.ADD);
        jButtonAddFields.setText("Adicionar...");
        jButtonAddFields.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddFieldsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonAddFields);
        jToolBar1.add(jSeparator1);

        jButtonMoveFieldUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveFieldUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveFieldUpActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveFieldUp);

        jButtonMoveFieldDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveFieldDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveFieldDownActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveFieldDown);
        jToolBar1.add(jSeparator2);

        jButtonRemoveFields.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveFields.setText("Remover");
        jButtonRemoveFields.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveFieldsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRemoveFields);

        add(jToolBar1, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonAddFieldsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddFieldsActionPerformed
        try {
            // A generator offering no fields gets one warning. Otherwise, fields already used by
            // some part, compared by id, are filtered out so the dialog only offers fields not yet
            // appended.
            ListMap<Field> possibleFields = fieldGenerator.getPossibleFieldsToAppend();
            if (possibleFields.size() == 0) {
                GuiHelper.showWarning(this, "Nenhum campo está disponível para seleção.");
            } else {
                //Remove the used fields
                ListMap<Field> nonUsedFields = new ArrayListMap<>();
                for(Field field : possibleFields) {
                    boolean isUsed = false;
                    for(StringAppendPart part : fieldGenerator.getParts()) {
                        Field usedField = part.getField();
                        // A part without a field never counts as using one.
                        if (usedField != null) {
                            if (usedField.getId().equals(field.getId())) {
                                isUsed = true;
                                break;
                            }
                        }
                    }
                    if (! isUsed) {
                        nonUsedFields.add(field);
                    }
                }
               
                if (nonUsedFields.size() == 0) {
                    GuiHelper.showWarning(this, "Todos os campos possíveis já foram selecionados.");
                } else {
                    NodesSelectionDialog<Field> dlg = new NodesSelectionDialog<>(SwingUtilities.getWindowAncestor(this));
                    if (dlg.showOkDialog(
                            nonUsedFields,
                            null,
                            "Adição de Campos",
                            "Selecione os campos a serem adicionados:",
                            "Campo",
                            true)) {
                        // Each chosen field becomes a new part appended at the end of the list.
                        // After the model is refreshed, the table scrolls to the last row so the
                        // additions are visible.
                        List<Field> selectedFields = dlg.getSelectedNodes();
                        for(Field field : selectedFields) {
                            StringAppendPart newPart = new StringAppendPart();
                            newPart.setField(field);
                            fieldGenerator.getParts().add(newPart);
                        }
                        tableModel.fireTableDataChanged();
                        this.table.scrollCellToVisible(this.table.getRowCount() - 1, 0);
                    }
                }
            }               
            
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonAddFieldsActionPerformed

    private void jButtonMoveFieldUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveFieldUpActionPerformed
        if (checkOnlyOneMappingIsSelected()) {
            try {
                // Selection follows the moved part to its new row; a negative result leaves the
                // selection as it was.
                int index = this.table.getSelectedRow();
                if (index >= 0) {
                    int newIndex = tableModel.moveRowUp(index);
                    if (newIndex >= 0) {
                        this.table.setRowSelectionInterval(newIndex, newIndex);
                        this.table.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveFieldUpActionPerformed

    private void jButtonMoveFieldDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveFieldDownActionPerformed
        if (checkOnlyOneMappingIsSelected()) {
            try {
                int index = this.table.getSelectedRow();
                if (index >= 0) {
                    // As with moving up, selection follows the part down only when moveRowDown
                    // returns a non-negative index.
                    int newIndex = tableModel.moveRowDown(index);
                    if (newIndex >= 0) {
                        this.table.setRowSelectionInterval(newIndex, newIndex);
                        this.table.scrollCellToVisible(newIndex, 0);                        
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveFieldDownActionPerformed

    private void jButtonRemoveFieldsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveFieldsActionPerformed
        // Unlike the move buttons, removal accepts any number of selected rows. It asks for
        // confirmation before deleting them all through removeRows.
        if (this.table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um ou mais campos.");
        } else if (this.table.getSelectedRow() >= 0) {
            if (GuiHelper.showConfirmation(this, "Confirma remoção do(s) campo(s) selecionado(s)?")) {
                tableModel.removeRows(this.table.getSelectedRows());
            }
        }
    }//GEN-LAST:event_jButtonRemoveFieldsActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddFields;
    private javax.swing.JButton jButtonMoveFieldDown;
    private javax.swing.JButton jButtonMoveFieldUp;
    private javax.swing.JButton jButtonRemoveFields;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
