/*
 * Edits the list of conversion fields of a FieldConverter: a table of source field and new field,
 * plus toolbar buttons to add, move up, move down and remove. The nested table model reads every
 * cell and makes every change through the converter, then fires table events so the view repaints.
 * setFieldConverter must run before any button is used, because it sets fieldConverter and builds
 * tableModel, which the actions depend on. Exceptions thrown by the add and move actions are shown
 * in an error dialog instead of propagating.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform.converter;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.FieldConverter;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class ConversionFieldsPanel extends JPanel
{
    /**
     * Null until setFieldConverter runs; the add action and selectConversionField dereference it.
     */
    private FieldConverter fieldConverter = null;

    private PropertyTable table;
    private JScrollPane scrollPane;
    private ConversionFieldsTableModel tableModel;

    private javax.swing.JButton jButtonAddFields;
    private javax.swing.JButton jButtonMoveFieldDown;
    private javax.swing.JButton jButtonMoveFieldUp;
    private javax.swing.JButton jButtonRemoveFields;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar jToolBar1;


    /**
     * Row i is the i-th conversion field of the converter; the model keeps no rows of its own, so
     * a change made elsewhere shows only after an event is fired.
     */
    private static class ConversionFieldsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel
    {
        private FieldConverter fieldConverter;
        private String[] columnNames = {"Campo a Converter", "Novo Campo"};

        public ConversionFieldsTableModel(FieldConverter fieldConverter)
        {
            super();
            this.fieldConverter = fieldConverter;
        }

        @Override
        public int getRowCount()
        {
            return fieldConverter.getConversionFields().size();
        }

        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        @Override
        public PropertyType getCellPropertyType(int row, int column)
        {
            // Column 0 holds a Field reference; column 1 returns the ConversionField object
            // itself, shown as text.
            if( column == 0 )
            {
                return PropertyType.IDENTIFIABLE_REFERENCE;
            }
            else
            {
                return PropertyType.TEXT;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if( columnIndex == 0 )
            {
                return fieldConverter.getConversionFields().get(rowIndex).getField();
            }
            else if( columnIndex == 1 )
            {
                return fieldConverter.getConversionFields().get(rowIndex);
            }
            else
            {
                return null;
            }
        }

        @Override
        public Color getCellTextColor(int row, int column)
        {
            // An invalid conversion field turns its whole row red, whatever the column.
            if( fieldConverter.getConversionFields().get(row).isValid() )
            {
                return Color.BLACK;
            }
            else
            {
                return Color.RED;
            }
        }

        public int moveRowUp(int row)
        {
            // Moves the conversion field within the converter's children list; only a non-negative
            // new index fires an update, e.g. moving row 3 up to 2 repaints rows 2 and 3.
            int newIndex = fieldConverter.getChildren().moveUp(fieldConverter.getConversionFields().get(row));

            if( newIndex >= 0 )
            {
                fireTableRowsUpdated(newIndex, newIndex + 1);
            }

            return newIndex;
        }

        public int moveRowDown(int row)
        {
            int newIndex = fieldConverter.getChildren().moveDown(fieldConverter.getConversionFields().get(row));

            if( newIndex >= 0 )
            {
                // Mirror of moveRowUp: moving row 3 down to 4 repaints rows 3 and 4.
                fireTableRowsUpdated(newIndex - 1, newIndex);
            }

            return newIndex;
        }

        public void removeRows(int[] rows)
        {
            // Removes from the highest index down so each removal leaves the remaining indexes
            // valid; e.g. rows {1, 3} removes 3 then 1, whereas ascending order would remove 1 and
            // then hit what was row 4.
            for( int i = rows.length - 1; i >= 0; i-- )
            {
                fieldConverter.getConversionFields().remove(rows[i]);
            }
            fireTableDataChanged();
        }

    }

    public ConversionFieldsPanel()
    {
        super();
        initComponents();

        GuiBuilder.configureToolBar(jToolBar1);

        // Created after initComponents so the toolbar already sits at PAGE_START and the table
        // fills the center. Multiple selection lets remove act on several rows, while the move
        // buttons insist on one.
        table = new PropertyTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollPane = GuiBuilder.createScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setFieldConverter(FieldConverter fieldConverter)
    {
        this.fieldConverter = fieldConverter;
        // A new model per converter; setModel rebuilds the columns, so the widths must be set
        // after it.
        tableModel = new ConversionFieldsTableModel(fieldConverter);
        table.setModel(tableModel);

        // Set column widths
        table.getColumnModel().getColumn(0).setPreferredWidth(250);
        table.getColumnModel().getColumn(1).setPreferredWidth(250);
    }

    /**
     * True only when exactly one row is selected; shows a warning for none or several.
     */
    private boolean checkSingleSelection()
    {
        if( table.getSelectedRowCount() > 1 )
        {
            GuiHelper.showWarning(this, "Selecione apenas um campo.");
            return false;
        }
        else if( table.getSelectedRow() == -1 )
        {
            GuiHelper.showWarning(this, "Selecione um campo.");
            return false;
        }
        else
        {
            return true;
        }
    }

    public void selectConversionField(ConversionField conversionField)
    {
        // Rows follow the list order, so the list index is the row; nothing is selected when the
        // field is not in the list.
        int index = fieldConverter.getConversionFields().indexOf(conversionField);
        if( index >= 0 )
        {
            table.setRowSelectionInterval(index, index);
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents()
    {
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
        jButtonAddFields.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonAddFieldsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonAddFields);
        jToolBar1.add(jSeparator1);

        jButtonMoveFieldUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveFieldUp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonMoveFieldUpActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveFieldUp);

        jButtonMoveFieldDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveFieldDown.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonMoveFieldDownActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveFieldDown);
        jToolBar1.add(jSeparator2);

        jButtonRemoveFields.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveFields.setText("Remover");
        jButtonRemoveFields.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonRemoveFieldsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRemoveFields);

        add(jToolBar1, java.awt.BorderLayout.PAGE_START);

    }

    private void jButtonAddFieldsActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
            // Offers only fields not yet used by a conversion field, compared by id; e.g. with
            // candidates A, B and C, where A is already converted, the dialog lists B and C.
            ListMap<Field> possibleFieldsToConvert = fieldConverter.getPossibleFieldsToConvert();

            if( possibleFieldsToConvert.size() == 0 )
            {
                GuiHelper.showWarning(this, "Nenhum campo está disponível para seleção.");
            }
            else
            {
                ListMap<Field> nonUsedFields = new ArrayListMap<>();
                boolean isUsed;

                for( Field testField : possibleFieldsToConvert )
                {
                    isUsed = false;
                    for( ConversionField testConvField : fieldConverter.getConversionFields() )
                    {
                        Field usedField = testConvField.getField();
                        if( usedField != null && usedField.getId().equals(testField.getId()) )
                        {
                            isUsed = true;
                            break;
                        }
                    }

                    if( !isUsed )
                    {
                        nonUsedFields.add(testField);
                    }
                }

                if( nonUsedFields.size() == 0 )
                {
                    GuiHelper.showWarning(this, "Todos os campos possíveis já foram selecionados.");
                }
                else
                {
                    NodesSelectionDialog<Field> dlg = new NodesSelectionDialog<Field>(SwingUtilities.getWindowAncestor(this));
                    if( dlg.showOkDialog(nonUsedFields,
                                         null,
                                         "Adição de Campos",
                                         "Selecione os campos a serem adicionados:",
                                         "Campo",
                                         true) )
                    {

                        List<Field> selectedFields = dlg.getSelectedNodes();
                        ConversionField newConversionField;
                        for( Field item : selectedFields )
                        {
                            // Each chosen field gets a conversion field from the converter and is
                            // appended, so new rows land at the end, which is why the view scrolls
                            // to the last row.
                            newConversionField = fieldConverter.getNewConversionField(item);
                            fieldConverter.getConversionFields().add(newConversionField);
                        }

                        tableModel.fireTableDataChanged();
                        table.scrollCellToVisible(table.getRowCount() - 1, 0);
                    }

                }
            }

        }
        catch( Exception ex )
        {
            GuiHelper.showError(this, ex);
        }
    }

    private void jButtonMoveFieldUpActionPerformed(java.awt.event.ActionEvent evt)
    {
        if( checkSingleSelection() )
        {
            try
            {
                int index = table.getSelectedRow();
                if( index >= 0 )
                {
                    // On success the selection and scroll follow the moved row to its new index.
                    int newIndex = tableModel.moveRowUp(index);
                    if( newIndex >= 0 )
                    {
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            }
            catch( Exception ex )
            {
                GuiHelper.showError(this, ex);
            }
        }
    }

    private void jButtonMoveFieldDownActionPerformed(java.awt.event.ActionEvent evt)
    {
        if( checkSingleSelection() )
        {
            try
            {
                int index = table.getSelectedRow();
                if( index >= 0 )
                {
                    // Same flow as moving up, in the other direction.
                    int newIndex = tableModel.moveRowDown(index);
                    if( newIndex >= 0 )
                    {
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            }
            catch( Exception ex )
            {
                GuiHelper.showError(this, ex);
            }
        }
    }

    private void jButtonRemoveFieldsActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Nothing selected gives a warning; otherwise, after confirmation, JTable's ascending
        // selected rows go to removeRows.
        if( table.getSelectedRow() == -1 )
        {
            GuiHelper.showWarning(this, "Selecione um ou mais campos.");
        }
        else if( table.getSelectedRow() >= 0 && GuiHelper.showConfirmation(this, "Confirma remoção do(s) campo(s) selecionado(s)?") )
        {
            tableModel.removeRows(table.getSelectedRows());
        }
    }
}
