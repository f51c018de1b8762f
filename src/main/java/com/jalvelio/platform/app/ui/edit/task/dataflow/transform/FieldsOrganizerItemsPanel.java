/*
 * Table view of a FieldsOrganizer. It combines the fields of the step's first input step with the
 * step's rename and remove items in a FieldsOrganizerTableModel. setNode and refresh rebuild that
 * model from the node's current state, so changes to the input step's fields show up after a
 * refresh. The toolbar's refresh button first has the model clear invalid fields and then rebuilds
 * the table. selectChildNode maps a FieldReference to its row.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsOrganizer;
import com.jalvelio.platform.core.node.task.dataflow.transform.RemoveItem;
import com.jalvelio.platform.core.node.task.dataflow.transform.RenameItem;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

class FieldsOrganizerItemsPanel extends JPanel {

    private JScrollPane scrollPane;
    private PropertyTable table;

    private FieldsOrganizer fieldsOrganizer;

    private JToolBar toolBar;

    /**
     * Replaced on each configureTable call. It stays null until setNode receives a non-null node,
     * so removeInvalidFields and selectChildNode need that call first.
     */
    private FieldsOrganizerTableModel tableModel;

    public FieldsOrganizerItemsPanel() {
        setLayout(new BorderLayout());
        toolBar = new JToolBar();
        toolBar.add(GuiBuilder.createToolBarButton(new ActionRefresh(), false));
        GuiBuilder.configureToolBar(toolBar);

        add(toolBar, BorderLayout.PAGE_START);

        table = new PropertyTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Cell selection ends up row-wise only, because the later setColumnSelectionAllowed(false)
        // overrides this true.
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);

        scrollPane = GuiBuilder.createScrollPane(table);

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * A null node hides the table but keeps the previous model and fieldsOrganizer reference.
     */
    void setNode(Node node) {
        this.fieldsOrganizer = (FieldsOrganizer) node;

        if (fieldsOrganizer != null) {
            scrollPane.setVisible(true);
            configureTable();
        } else {
            scrollPane.setVisible(false);
        }
    }

    private void configureTable() {
        ListMap<Field> allFields = null;

        // The first input step is looked up through the data flow. When there is none, allFields
        // stays null and the model is built without input fields.
        DataStep first = fieldsOrganizer.getDataFlow().getInputSteps(fieldsOrganizer).getFirst();

        if (first != null) {
            allFields = first.getFields();
        }

        ListMap<RenameItem> renameItems = fieldsOrganizer.getRenameItems();
        ListMap<RemoveItem> removeItems = fieldsOrganizer.getRemoveItems();

        tableModel = new FieldsOrganizerTableModel(allFields, renameItems, removeItems);

        table.setModel(tableModel);
        // Preferred widths of 70, 350 and 350 pixels for the first three columns. With auto-resize
        // off, the table is at least 770 pixels wide and the scroll pane scrolls horizontally when
        // the view is narrower.
        table.getColumnModel().getColumn(0).setPreferredWidth(70);
        table.getColumnModel().getColumn(1).setPreferredWidth(350);
        table.getColumnModel().getColumn(2).setPreferredWidth(350);
    }

    /**
     * Builds a new model from the node rather than updating the old one, so fieldsOrganizer must
     * be non-null.
     */
    void refresh() {
        configureTable();
        table.repaint();
    }

    /**
     * Invalid fields are cleared through the old model first; the rebuild then reads the node's
     * updated item lists.
     */
    void removeInvalidFields() {
        tableModel.clearInvalidFields();
        refresh();
    }

    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof FieldReference) {
            // A negative index means the reference has no row, and the code falls through to clear
            // the selection.
            int index = tableModel.indexOfItem((FieldReference) childNode);

            if (index >= 0) {
                table.getSelectionModel().setSelectionInterval(index, index);
                return;
            }
        }

        table.clearSelection();
    }

    /**
     * Toolbar refresh button; besides reloading the table it also removes invalid fields.
     */
    private class ActionRefresh extends AbstractAction {

        public ActionRefresh() {
            putValue(Action.NAME, AppUiBundle.ACTION_REFRESH);
            putValue(Action.SMALL_ICON, AppUiIcons.RELOAD);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeInvalidFields();
        }
    }
}
