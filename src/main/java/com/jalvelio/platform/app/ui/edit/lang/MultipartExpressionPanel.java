/*
 * Edits the ordered parts of a MultipartExpression in a four-column table, with a toolbar to add,
 * remove, edit and reorder parts. The constructor builds the table and toolbar and chooses which
 * kinds of part may be added from the given part class. setExpression then installs a fresh table
 * model over the expression. Each add method asks that model to append a new part, opens the edit
 * dialog for its kind, and sets a default operator from the part's result type. Cancelling the
 * value or comparison dialog removes the new part again. Edit dialogs are created on first use and
 * shared by adding and editing.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeListMapTableHelper;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.lang.FieldPart;
import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.lang.MultipartExpression;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.core.node.lang.ValuePart;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 * Painel para edição de expressões compostas que operam em múltiplas partes ({@link Part})
 */
public class MultipartExpressionPanel extends javax.swing.JPanel {
    /**
     * One dialog per part type, created by the getters below on first use and reused afterwards,
     * owned by the window that contains this panel.
     */
    private ValuePartEditDialog valuePartEditDialog;
    private FieldPartEditDialog fieldPartEditDialog;
    private FunctionPartEditDialog functionPartEditDialog;
    private ConditionPartEditDialog conditionPartEditDialog;

    private PropertyTable table;
    /**
     * Set only by setExpression and null until then, so adding, editing, moving and removing all
     * need an expression set first.
     */
    private MultipartExpressionTableModel<Part> tableModel;
    private JScrollPane scrollPane;

    /**
     * When set, addValuePart copies its default value type onto each new value part before the
     * dialog opens; null leaves new value parts unchanged.
     */
    private DefaultValueType defaults;

    /**
     * Gives a single add action the shared add icon and "Adicionar" tooltip, while the work is
     * delegated to the wrapped action; used when exactly one part kind can be added, so the
     * toolbar shows a plain button rather than a popup.
     */
    private class ActionIconAddWrapper extends AbstractAction {
        private Action action; // Action wrapped

        public ActionIconAddWrapper(Action action) {
            super();
            putValue(SHORT_DESCRIPTION, "Adicionar");
            putValue(SMALL_ICON, AppUiIcons.ADD);
            this.action = action;
        }

        public void actionPerformed(ActionEvent e) {
            action.actionPerformed(e);
        }
    }

    /**
     * Adds a constant value part through addValuePart.
     */
    private class ActionAddValuePart extends AbstractAction {
        public ActionAddValuePart() {
            super("Valor constante...");
        }

        public void actionPerformed(ActionEvent e) {
            addValuePart();
        }
    }

    /**
     * Adds one field part per field the user selects, through addFieldParts.
     */
    private class ActionAddFieldParts extends AbstractAction {
        public ActionAddFieldParts() {
            super("Campos...");
        }

        public void actionPerformed(ActionEvent e) {
            addFieldParts();
        }
    }

    /**
     * Adds a function part through addFunctionPart.
     */
    private class ActionAddFunctionPart extends AbstractAction {
        public ActionAddFunctionPart() {
            super("Função...");
        }

        public void actionPerformed(ActionEvent e) {
            addFunctionPart();
        }
    }

    /**
     * Adds a comparison part through addConditionPart.
     */
    private class ActionAddConditionPart extends AbstractAction {
        public ActionAddConditionPart() {
            super("Comparação...");
        }

        public void actionPerformed(ActionEvent e) {
            addConditionPart();
        }
    }

    public MultipartExpressionPanel() {
        this(Part.class);
    }

    /**
     * An add action is kept for each of the four part kinds that partClass is assignable from, so
     * Part.class keeps all four while ConditionPart.class keeps only the comparison action; a
     * class matching none of them throws IllegalArgumentException.
     */
    public MultipartExpressionPanel(Class<? extends Part> partClass) {
        initComponents();

        tableModel = null;

        initComponents();

        // Cria tabela
        table = new PropertyTable();
        // Columns keep the preferred widths set in setExpression rather than being stretched to
        // the viewport; the scroll pane provides horizontal scrolling.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Several intervals may be selected, so the move and remove buttons can act on more than
        // one row at once.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Column order stays fixed because the model addresses its columns by index 0 to 3.
        table.getTableHeader().setReorderingAllowed(false);

        scrollPane = GuiBuilder.createScrollPane(table);

        jPanelMain.add(scrollPane, BorderLayout.CENTER);

        // A left double-click does the same as the edit button and opens the dialog for the
        // selected row.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    editExpressionPart();
                }
            }
        });

        // Cria ações

        List<Action> addActions = new ArrayList<Action>();

        // True when a ValuePart is a partClass, for example when partClass is ValuePart or Part
        // itself.
        if (partClass.isAssignableFrom(ValuePart.class)) {
            addActions.add(new ActionAddValuePart());
        }

        if (partClass.isAssignableFrom(FieldPart.class)) {
            addActions.add(new ActionAddFieldParts());
        }

        if (partClass.isAssignableFrom(FunctionPart.class)) {
            addActions.add(new ActionAddFunctionPart());
        }

        if (partClass.isAssignableFrom(ConditionPart.class)) {
            addActions.add(new ActionAddConditionPart());
        }

        // The add control is inserted at toolbar index 0, so it comes before the remove, edit and
        // move buttons that initComponents has already placed.
        if (addActions.isEmpty()) {
            throw new IllegalArgumentException("The class '" + partClass.getName() + "' is not supported by this panel.");
        } else if (addActions.size() == 1) {
            ActionIconAddWrapper actionIconAddWrapper = new ActionIconAddWrapper(addActions.get(0));
            JButton addButton = GuiBuilder.createToolBarButton(actionIconAddWrapper, true);
            jToolBarMain.add(addButton, 0);
        } else {
            JPopupMenu addPopupMenu = new JPopupMenu();

            addPopupMenu.add(new ActionAddValuePart());
            addPopupMenu.add(new ActionAddFieldParts());
            addPopupMenu.add(new ActionAddFunctionPart());
            addPopupMenu.add(new ActionAddConditionPart());

            JPopupButton addPopupButton = GuiBuilder.createToolBarPopupButton(null, addPopupMenu, AppUiIcons.ADD);
            addPopupButton.setToolTipText("Adicionar");
            jToolBarMain.add(addPopupButton, 0);
        }

        GuiBuilder.configureToolBar(jToolBarMain);
    }

    public DefaultValueType getDefaultValueType() {
        return defaults;
    }

    public void setDefaultValueType(DefaultValueType defaults) {
        this.defaults = defaults;
    }

    /**
     * The dialog is created on first use rather than in the constructor, because
     * SwingUtilities.getWindowAncestor returns null until the panel is inside a window.
     */
    private ValuePartEditDialog getValuePartEditDialog() {
        if (valuePartEditDialog == null) {
            valuePartEditDialog = new ValuePartEditDialog(SwingUtilities.getWindowAncestor(this));
        }
        return valuePartEditDialog;
    }

    private FieldPartEditDialog getFieldPartEditDialog() {
        if (fieldPartEditDialog == null) {
            fieldPartEditDialog = new FieldPartEditDialog(SwingUtilities.getWindowAncestor(this));
        }
        return fieldPartEditDialog;
    }

    private FunctionPartEditDialog getFunctionPartEditDialog() {
        if (functionPartEditDialog == null) {
            functionPartEditDialog = new FunctionPartEditDialog(SwingUtilities.getWindowAncestor(this));
        }
        return functionPartEditDialog;
    }

    private ConditionPartEditDialog getConditionPartEditDialog() {
        if (conditionPartEditDialog == null) {
            conditionPartEditDialog = new ConditionPartEditDialog(SwingUtilities.getWindowAncestor(this));
        }
        return conditionPartEditDialog;
    }

    /**
     * Builds a new model each time and reapplies the widths. setModel makes the table recreate its
     * columns from the new model by default, so widths set for an earlier model are lost. The
     * columns are start group, description, end group and operator.
     */
    public void setExpression(MultipartExpression expression) {
        tableModel = new MultipartExpressionTableModel(expression);
        table.setModel(tableModel);

        TableColumnModel tcm;

        tcm = table.getColumnModel();
        tcm.getColumn(0).setPreferredWidth(30);
        tcm.getColumn(0).setResizable(false);
        tcm.getColumn(1).setPreferredWidth(450);
        tcm.getColumn(2).setPreferredWidth(30);
        tcm.getColumn(2).setResizable(false);
        tcm.getColumn(3).setPreferredWidth(70);
        tcm.getColumn(3).setResizable(false);
    }

    /**
     * Selects the row at the part's position in the expression's parts list. A null part, or one
     * not found in the list, clears the selection instead.
     */
    public void setSelectedPart(Part part) {
        if (part != null) {
            int index = tableModel.getExpression().getParts().indexOf(part);
            if (index >= 0) {
                table.setRowSelectionInterval(index, index);
            } else {
                table.clearSelection();
            }
        } else {
            table.clearSelection();
        }
    }

    /**
     * The part is appended before the dialog opens, so the dialog edits a part that is already in
     * the expression. On cancel it is removed again, which leaves the list as it was before the
     * add.
     */
    private void addValuePart() {
        ValuePart item = tableModel.addValuePart();
        if (defaults != null) {
            item.setFieldType(defaults.getDefaultValueType());
        }

        if (getValuePartEditDialog().showOkDialog(item)) {
            // The operator is chosen after editing, because it depends on the result type that the
            // dialog may have set.
            item.setOperator(getDefaultPartOperator(item));
            int index = tableModel.getExpression().getParts().indexOf(item);
            // Refreshes the row so that its description shows the edited values, then selects it
            // and scrolls it into view.
            tableModel.fireTableRowsUpdated(index, index);
            table.setRowSelectionInterval(index, index);
            table.scrollCellToVisible(index, 0);
        } else {
            tableModel.removeItem(item);
        }
    }

    /**
     * Offers the fields returned by FieldProviderUtil.getClosestFields for this expression. Each
     * selected field becomes a new FieldPart, appended in the order the dialog returns them and
     * given its default operator. An empty field list only shows a warning, and any exception is
     * shown in an error dialog rather than propagated.
     */
    private void addFieldParts() {
        try {
            ListMap<Field> possibleFields = FieldProviderUtil.getClosestFields(tableModel.getExpression());
            if (possibleFields.isEmpty()) {
                GuiHelper.showWarning(this, "Nenhum campo está disponível para adição.");
            } else {
                NodesSelectionDialog<Field> dlg = new NodesSelectionDialog<Field>(SwingUtilities.getWindowAncestor(this));

                if (dlg.showOkDialog(possibleFields,
                        null,
                        "Adição de Campos",
                        "Selecione os campos a serem adicionados:",
                        "Campo",
                        true)) {

                    List<Field> selectedFields = dlg.getSelectedNodes();
                    for (Field field : selectedFields) {
                        FieldPart fieldPart = tableModel.addFieldPart();
                        fieldPart.setField(field);
                        fieldPart.setOperator(getDefaultPartOperator(fieldPart));
                    }
                    // Each addFieldPart call has already fired its own insert event, but the field
                    // and operator are set afterwards, so one data-changed event refreshes every
                    // row before the view scrolls to the last row, where the new parts are.
                    tableModel.fireTableDataChanged();
                    table.scrollCellToVisible(table.getRowCount() - 1, 0);
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * Maps the part's result type to the operator it starts with. For example, a part with result
     * type NUMBER gets SUM, BOOLEAN gets AND, and any type not listed gets NONE.
     */
    private Operator getDefaultPartOperator(Part part) {
        switch (part.getResultType()) {
            case BIGINT:
            case SMALLINT:
            case NUMBER:
            case STRING:
                return Operator.SUM;
            case BOOLEAN:
                return Operator.AND;
            default:
                return Operator.NONE;
        }
    }

    /**
     * The function part stays in the expression once the dialog closes, and its operator is set
     * from its result type at that point. Any exception from creating or editing it is shown in an
     * error dialog.
     */
    private void addFunctionPart() {
        try {
            FunctionPart item = tableModel.addFunctionPart();
            getFunctionPartEditDialog().setFunctionPart(item);
            getFunctionPartEditDialog().setVisible(true);
            item.setOperator(getDefaultPartOperator(item));
            int index = tableModel.getExpression().getParts().indexOf(item);
            tableModel.fireTableRowsUpdated(index, index);
            table.setRowSelectionInterval(index, index);
            table.scrollCellToVisible(index, 0);
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * A new comparison starts with an empty field part as its primary side and an empty value part
     * as its secondary side, so the dialog has both sides to edit. Cancelling removes the
     * comparison.
     */
    private void addConditionPart() {
        try {
            ConditionPart conditionPart = tableModel.addConditionPart();
            conditionPart.setPrimaryPart(new FieldPart());
            conditionPart.setSecondaryPart(new ValuePart());

            if (getConditionPartEditDialog().showOkDialog(conditionPart)) {
                conditionPart.setOperator(getDefaultPartOperator(conditionPart));
                int index = tableModel.getExpression().getParts().indexOf(conditionPart);
                tableModel.fireTableRowsUpdated(index, index);
                table.setRowSelectionInterval(index, index);
                table.scrollCellToVisible(index, 0);
            } else {
                tableModel.removeItem(conditionPart);
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * The selected row index is used directly as the index into the parts list, and with several
     * rows selected getSelectedRow gives the lowest one. Each part is edited in place by the
     * dialog for its runtime type, and the row is refreshed whatever the dialog returns. An
     * unsupported type shows an error and returns without a refresh, and having no selection shows
     * a warning.
     */
    private void editExpressionPart() {
        if (table.getSelectedRow() >= 0) {
            Part item = tableModel.getExpression().getParts().get(table.getSelectedRow());

            if (item instanceof ValuePart) {
                getValuePartEditDialog().showOkDialog((ValuePart) item);
            } else if (item instanceof FieldPart) {
                getFieldPartEditDialog().showOkDialog((FieldPart) item);
            } else if (item instanceof FunctionPart) {
                getFunctionPartEditDialog().setFunctionPart((FunctionPart) item);
                getFunctionPartEditDialog().setVisible(true);
            } else if (item instanceof ConditionPart) {
                getConditionPartEditDialog().showOkDialog((ConditionPart) item);
            } else {
                GuiHelper.showError(this, "A edição deste tipo de item não é suportada: " + item.getClass().getSimpleName());
                return;
            }

            int index = tableModel.getExpression().getParts().indexOf(item);
            tableModel.fireTableRowsUpdated(index, index);
        } else {
            GuiHelper.showWarning(this, "Selecione um item para editar.");
        }
    }

    /**
     * Returns the expression that is being edited; setExpression must have been called first.
     */
    public MultipartExpression<Part> getExpression() {
        return tableModel.getExpression();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new javax.swing.JPanel();
        jToolBarMain = new javax.swing.JToolBar();
        jButtonRemove = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonEdit = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonMoveUp = new javax.swing.JButton();
        jButtonMoveDown = new javax.swing.JButton();

        // The toolbar goes at the top of jPanelMain, and the constructor later puts the table's
        // scroll pane in its centre.
        setLayout(new java.awt.BorderLayout());

        jPanelMain.setOpaque(false);
        jPanelMain.setLayout(new java.awt.BorderLayout());

        jButtonRemove.setIcon(AppUiIcons.REMOVE);
        // Tooltips come from the shared UI resource bundle; a key that is missing from it makes
        // getString throw MissingResourceException.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jButtonRemove.setToolTipText(bundle.getString("ACTION_REMOVE")); // NOI18N
        jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonRemove);
        jToolBarMain.add(jSeparator1);

        jButtonEdit.setIcon(AppUiIcons.EDIT);
        jButtonEdit.setToolTipText(bundle.getString("ACTION_EDIT")); // NOI18N
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonEdit);
        jToolBarMain.add(jSeparator2);

        jButtonMoveUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveUp.setToolTipText(bundle.getString("ACTION_MOVE_UP")); // NOI18N
        jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveUpActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonMoveUp);

        jButtonMoveDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveDown.setToolTipText(bundle.getString("ACTION_MOVE_DOWN")); // NOI18N
        jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveDownActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonMoveDown);

        jPanelMain.add(jToolBarMain, java.awt.BorderLayout.PAGE_START);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        editExpressionPart();
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jButtonMoveUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveUpActionPerformed
        // Moving and removing are delegated to NodeListMapTableHelper, which is given both the
        // table and the model.
        NodeListMapTableHelper.moveSelectedItemsUp(table, tableModel);
    }//GEN-LAST:event_jButtonMoveUpActionPerformed

    private void jButtonMoveDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveDownActionPerformed
        NodeListMapTableHelper.moveSelectedItemsDown(table, tableModel);
    }//GEN-LAST:event_jButtonMoveDownActionPerformed

    private void jButtonRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
        NodeListMapTableHelper.removeSelectedItems(table, tableModel);
    }//GEN-LAST:event_jButtonRemoveActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonMoveDown;
    private javax.swing.JButton jButtonMoveUp;
    private javax.swing.JButton jButtonRemove;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar jToolBarMain;
    // End of variables declaration//GEN-END:variables

}
