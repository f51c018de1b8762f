/*
 * Details panel for an HtmlTable node that adds a toolbar popup button with two bulk-insert
 * actions. One action asks for row and column counts and appends that many rows, each filled with
 * empty columns. The other lets the user pick fields of an enclosing Element and appends one
 * label-and-field row for each pick. Both work on the table stored by setNode and notify the model
 * context once for each appended row. Any exception they raise is reported in an error dialog
 * instead of being passed on.
 */
package com.jalvelio.platform.app.ui.edit.element.html;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.html.HtmlField;
import com.jalvelio.platform.core.node.element.html.HtmlLabel;
import com.jalvelio.platform.core.node.element.html.HtmlTable;
import com.jalvelio.platform.core.node.element.html.HtmlTableColumn;
import com.jalvelio.platform.core.node.element.html.HtmlTableRow;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class HtmlTableDetailsPanel extends DefaultNodeDetailsPanel {

    /**
     * Assigned by setNode. Both add actions use it, so they only work after a node has been set.
     */
    private HtmlTable htmlTable;
    private JPopupButton advancedAddPopupButton;

    private class ActionAddRowsAndColumns extends AbstractAction {

        public ActionAddRowsAndColumns() {
            super("Adicionar linhas/colunas...");
            putValue(Action.SHORT_DESCRIPTION, "Adicionar linhas/colunas...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addRowsAndColumns();
        }

    }

    private class ActionAddRowsForEntityFields extends AbstractAction {

        public ActionAddRowsForEntityFields() {
            super("Adicionar linhas com campos...");
            putValue(Action.SHORT_DESCRIPTION, "Adicionar linhas com campos...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addRowsForEntityFields();
        }

    }

    public HtmlTableDetailsPanel() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new ActionAddRowsAndColumns());
        popupMenu.add(new ActionAddRowsForEntityFields());

        // Both actions share this one toolbar button, which opens the popup menu.
        advancedAddPopupButton = GuiBuilder.createToolBarPopupButton("Adicionar avançado", popupMenu, AppUiIcons.ADD);

        getToolBar().add(advancedAddPopupButton);
    }

    @Override
    public void setNode(Node node) {
        super.setNode(node);

        // Because of this cast, the panel must only receive HtmlTable nodes; any other node type
        // fails with ClassCastException here.
        htmlTable = (HtmlTable) getNode();
    }

    private void addRowsAndColumns() {
        try {
            AddRowsAndColumnsDialog dlg = new AddRowsAndColumnsDialog(SwingUtilities.getWindowAncestor(this));
            // Nothing is added when the dialog is cancelled.
            if (dlg.showOkDialog()) {
                // For 3 rows and 2 columns this appends rows named Linha 1 to Linha 3, each
                // holding Coluna 1 and Coluna 2. Numbering restarts at 1 on every call, whatever
                // rows the table already has.
                for (int i = 0; i < dlg.getRowCount(); i++) {
                    HtmlTableRow tableRow = new HtmlTableRow();
                    tableRow.setName("Linha " + (i + 1));
                    for (int j = 0; j < dlg.getColumnCount(); j++) {
                        HtmlTableColumn tableColumn = new HtmlTableColumn();
                        tableColumn.setName("Coluna " + (j + 1));
                        tableRow.getHtmlNodes().add(tableColumn);
                    }
                    // The row is attached and announced only after its columns are in place, so
                    // the single notifyNodeAdded covers the whole row. Columns get no notification
                    // of their own.
                    htmlTable.getHtmlNodes().add(tableRow);
                    getModelContext().notifyNodeAdded(tableRow);
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na adição de linhas/colunas.", ex);
        }
    }

    private void addRowsForEntityFields() {
        try {
            NodesSelectionDialog<Field> dlg = new NodesSelectionDialog<Field>(SwingUtilities.getWindowAncestor(this));
            // The offered fields come from an Element ancestor of the table. Without one there is
            // nothing to offer, and the catch below turns the RuntimeException into the error
            // dialog.
            Element element = NodeUtil.getFirstAncestorByClass(htmlTable, Element.class);
            if (element == null) {
                throw new RuntimeException("No ancestor element available.");
            }
            if (dlg.showOkDialog(element.getFields(), null, "Adição de Linhas com Campos", "Selecione os campos a serem adicionados:", "Campo", true)) {
                List<Field> selectedFields = dlg.getSelectedNodes();
                // An empty selection appends nothing. For a field named codigo the result is a row
                // Linha codigo with two columns: Coluna Título, holding a label whose text is
                // codigo, and Coluna Campo, holding an HtmlField bound to that field.
                for (Field field : selectedFields) {
                    HtmlTableRow tableRow = new HtmlTableRow();
                    tableRow.setName("Linha " + field.getName());

                    HtmlTableColumn tableColumn1 = new HtmlTableColumn();
                    tableColumn1.setName("Coluna Título");
                    HtmlLabel htmlLabel = new HtmlLabel();
                    htmlLabel.setName("Título");
                    htmlLabel.setText(field.getName());
                    tableColumn1.getHtmlNodes().add(htmlLabel);
                    tableRow.getHtmlNodes().add(tableColumn1);

                    HtmlTableColumn tableColumn2 = new HtmlTableColumn();
                    tableColumn2.setName("Coluna Campo");
                    HtmlField htmlField = new HtmlField();
                    htmlField.setName("Campo");
                    htmlField.setField(field);
                    tableColumn2.getHtmlNodes().add(htmlField);
                    tableRow.getHtmlNodes().add(tableColumn2);

                    // Rows are appended at the end of the table's children in selection order,
                    // with one notification per row as in addRowsAndColumns.
                    htmlTable.getHtmlNodes().add(tableRow);
                    getModelContext().notifyNodeAdded(tableRow);
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na adição de linhas com campos.", ex);
        }
    }

}
