/*
 * Shows and edits the field mappings of one element data output through a table and a toolbar. The
 * table reads the output through a MappingsTableModel that is rebuilt on each refresh, so
 * setElementDataOutput must run before any toolbar action, since every action uses both the output
 * and the current model. Adding offers only element fields not yet mapped, appends one mapping per
 * chosen field and then updates references. Removing, moving and refreshing act on the selected
 * rows and tell the model to repaint. The add, move and refresh actions catch any exception and
 * show it in an error dialog.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.element;

import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementFieldMapping;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class MappingsPanel extends JPanel {

    /**
     * Output whose mappings are shown; it stays null until setElementDataOutput is called.
     */
    private ElementDataOutput elementDataOutput;
    private PropertyTable jTableMappings;
    private JScrollPane jScrollPaneMappings;
    /**
     * Replaced by each refreshMappingsTable call, so actions read this field each time rather than
     * keeping an older model.
     */
    private MappingsTableModel mappingsTableModel;
    private JButton jButtonAddMappings;
    private JButton jButtonMoveMappingDown;
    private JButton jButtonMoveMappingUp;
    private JButton jButtonRemoveMapping;
    private JButton jButtonUpdateReferences;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JToolBar jToolBarMappings;

    public MappingsPanel() {
        // initComponents sets the BorderLayout and puts the toolbar at the top, so the table's
        // scroll pane is added afterwards in the centre.
        initComponents();
        jTableMappings = new PropertyTable();
        jTableMappings.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Multiple selection lets remove act on several rows at once, while the move actions
        // refuse more than one selected row.
        jTableMappings.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Configura o JScrollPane.
        jScrollPaneMappings = GuiBuilder.createScrollPane(jTableMappings);
        GuiBuilder.configureToolBar(jToolBarMappings);

        add(jScrollPaneMappings, BorderLayout.CENTER);
    }

    public void setElementDataOutput(ElementDataOutput elementDataOutput) {
        this.elementDataOutput = elementDataOutput;
        // Rebuilding at once shows the new output's mappings and drops any selection left from the
        // previous output.
        refreshMappingsTable();
    }

    public void refreshMappingsTable() {
        // A new model is built on every refresh instead of firing a change, so the widths below
        // are set again each time because setModel can rebuild the table's columns.
        mappingsTableModel = new MappingsTableModel(elementDataOutput);
        jTableMappings.setModel(mappingsTableModel);

        // Largura das colunas.
        jTableMappings.getColumnModel().getColumn(0).setPreferredWidth(25);
        jTableMappings.getColumnModel().getColumn(1).setPreferredWidth(250);
        jTableMappings.getColumnModel().getColumn(2).setPreferredWidth(35);
        jTableMappings.getColumnModel().getColumn(3).setPreferredWidth(250);
    }

    /**
     * Returns true only when exactly one row is selected; more than one row or no row shows a
     * warning and returns false.
     */
    private boolean checkOnlyOneMappingIsSelected() {
        if (jTableMappings.getSelectedRowCount() > 1) {
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_SELECT_ONLY_ONE_ITEM);
            return false;
        }
        if (jTableMappings.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            return false;
        }
        return true;
    }

    public void selectMapping(ElementFieldMapping mapping) {
        // The row index equals the mapping's position in the output's mapping list, because the
        // model reads rows straight from that list; a mapping not found (index -1) leaves the
        // selection unchanged.
        int index = elementDataOutput.getMappings().indexOf(mapping);
        if (index >= 0) {
            jTableMappings.setRowSelectionInterval(index, index);
            jTableMappings.scrollCellToVisible(index, 0);
        }
    }

    private void initComponents() {
        jToolBarMappings = new JToolBar();
        jButtonAddMappings = new JButton();
        jButtonRemoveMapping = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButtonMoveMappingUp = new JButton();
        jButtonMoveMappingDown = new JButton();
        jSeparator2 = new JToolBar.Separator();
        jButtonUpdateReferences = new JButton();

        setLayout(new java.awt.BorderLayout());

        jToolBarMappings.setFloatable(false);
        jToolBarMappings.setRollover(true);

        jButtonAddMappings.setIcon(AppUiIcons.ADD);
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jButtonAddMappings.setToolTipText(bundle.getString("ACTION_ADD"));
        jButtonAddMappings.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddMappingsActionPerformed(evt);
            }
        });
        jToolBarMappings.add(jButtonAddMappings);

        jButtonRemoveMapping.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveMapping.setToolTipText(bundle.getString("ACTION_REMOVE"));
        jButtonRemoveMapping.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveMappingActionPerformed(evt);
            }
        });
        jToolBarMappings.add(jButtonRemoveMapping);
        jToolBarMappings.add(jSeparator1);

        jButtonMoveMappingUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveMappingUp.setToolTipText(bundle.getString("ACTION_MOVE_UP"));
        jButtonMoveMappingUp.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveMappingUpActionPerformed(evt);
            }
        });
        jToolBarMappings.add(jButtonMoveMappingUp);

        jButtonMoveMappingDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveMappingDown.setToolTipText(bundle.getString("ACTION_MOVE_DOWN"));
        jButtonMoveMappingDown.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveMappingDownActionPerformed(evt);
            }
        });
        jToolBarMappings.add(jButtonMoveMappingDown);
        jToolBarMappings.add(jSeparator2);

        jButtonUpdateReferences.setIcon(AppUiIcons.RELOAD);
        jButtonUpdateReferences.setText(bundle.getString("ACTION_REFRESH"));
        jButtonUpdateReferences.setFocusable(false);
        jButtonUpdateReferences.setHorizontalTextPosition(SwingConstants.RIGHT);
        jButtonUpdateReferences.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonUpdateReferences.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdateReferencesActionPerformed(evt);
            }
        });
        jToolBarMappings.add(jButtonUpdateReferences);

        add(jToolBarMappings, BorderLayout.PAGE_START);
    }

    private void jButtonAddMappingsActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Without an element there are no fields to offer, so the warning names the elementId
            // property that must be set first.
            Element element = elementDataOutput.getElement();
            if (element == null) {
                GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_A_PROPERTY_MUST_BE_DEFINED", elementDataOutput.getProperties().getById("elementId").getName()));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ListMap<ElementField> nonMappedFields = new ArrayListMap<ElementField>();
                // Keeps each possible field whose id matches no existing mapping's element field,
                // and a mapping with no element field never counts as a match. For example,
                // possible fields A, B and C with one mapping to B leave A and C to offer.
                for (ElementField field : elementDataOutput.getPossibleElementFieldsForMapping()) {
                    boolean isMapped = false;
                    for (ElementFieldMapping mapping : elementDataOutput.getMappings()) {
                        ElementField mappedElementField = mapping.getElementField();
                        if (mappedElementField != null) {
                            if (mappedElementField.getId().equals(field.getId())) {
                                isMapped = true;
                                break;
                            }
                        }
                    }
                    if (!isMapped) {
                        nonMappedFields.add(field);
                    }
                }
                // The default cursor returns before any warning or dialog, so the user is not left
                // with a wait cursor while choosing.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // When all possible fields are already mapped, or none are possible, a warning is
                // shown instead of an empty dialog.
                if (nonMappedFields.size() == 0) {
                    GuiHelper.showWarning(this, AppUiBundle.getString("MappingsPanel_MESSAGE_ALL_FIELDS_ARE_MAPPED"));
                } else {

                    NodesSelectionDialog<ElementField> dlg = new NodesSelectionDialog<ElementField>(SwingUtilities.getWindowAncestor(this));
                    // Mappings are added only when the dialog is confirmed; cancelling changes
                    // nothing.
                    if (dlg.showOkDialog(nonMappedFields, null, AppUiBundle.getString("MappingsPanel_DIALOG_ADD_TITLE"), AppUiBundle.getString("MappingsPanel_DIALOG_ADD_LABEL"), AppUiBundle.getString("MappingsPanel_DIALOG_ADD_COLUMN"), true)) {

                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Mapeia os campos recém selecionados.
                        List<ElementField> selectedFields = dlg.getSelectedNodes();
                        for (ElementField elementField : selectedFields) {
                            // Each new mapping gets only its element field; its input field is
                            // chosen later in the table's editable column 1.
                            ElementFieldMapping newMapping = new ElementFieldMapping();
                            newMapping.setElementField(elementField);
                            elementDataOutput.getMappings().add(newMapping);
                        }

                        // Atualiza as referências.
                        elementDataOutput.updateMappingsReferences();

                        // Atualiza o model.
                        mappingsTableModel.fireTableDataChanged();
                        // List add appends the new mappings, so the last row shows the newest one.
                        jTableMappings.scrollCellToVisible(jTableMappings.getRowCount() - 1, 0);
                    }
                }
            }

        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            // Restores the cursor on every path, including failures that happen after the wait
            // cursor was set.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void jButtonMoveMappingUpActionPerformed(java.awt.event.ActionEvent evt) {
        // Moving needs exactly one selected row; the model returns the row's new index, or a
        // negative value when nothing moved.
        if (checkOnlyOneMappingIsSelected()) {
            try {
                int index = jTableMappings.getSelectedRow();
                if (index >= 0) {
                    int newIndex = mappingsTableModel.moveMappingUp(index);
                    // Se o item foi realmente movido.
                    if (newIndex >= 0) {
                        // The selection follows the moved mapping, so repeated clicks keep moving
                        // the same one.
                        jTableMappings.setRowSelectionInterval(newIndex, newIndex);
                        jTableMappings.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }

    private void jButtonMoveMappingDownActionPerformed(java.awt.event.ActionEvent evt) {
        // Mirrors moving up: when a row moves down, the model returns its new row, and that row is
        // selected and scrolled into view.
        if (checkOnlyOneMappingIsSelected()) {
            try {
                int index = jTableMappings.getSelectedRow();
                if (index >= 0) {
                    int newIndex = mappingsTableModel.moveMappingDown(index);
                    // Se o item foi realmente movido.
                    if (newIndex >= 0) {
                        jTableMappings.setRowSelectionInterval(newIndex, newIndex);
                        jTableMappings.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }

    private void jButtonRemoveMappingActionPerformed(java.awt.event.ActionEvent evt) {
        // Unlike moving, removal accepts any number of selected rows, and it asks for confirmation
        // before the model removes them all.
        if (jTableMappings.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
        } else if (jTableMappings.getSelectedRow() >= 0 && GuiHelper.showConfirmation(this, AppUiBundle.MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEMS)) {
            mappingsTableModel.removeMappings(jTableMappings.getSelectedRows());
        }
    }

    private void jButtonUpdateReferencesActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Updates the mappings' references and then repaints every row, so the table shows the
            // output's current state, including each row's red or black colour taken from the
            // mapping's validity.
            elementDataOutput.updateMappingsReferences();
            mappingsTableModel.fireTableDataChanged();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
