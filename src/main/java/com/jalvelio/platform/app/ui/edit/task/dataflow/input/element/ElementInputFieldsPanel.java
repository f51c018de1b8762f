/*
 * Shows the input field candidates of an element data input as an editable table, with two warning
 * banners stacked above it. The banners offer actions that remove invalid fields or fix the field
 * order. All data and actions go through the mediator, so setMediator must be called before
 * refreshData, selectInputField or either banner action. Otherwise those calls dereference null
 * and throw NullPointerException. Callers decide when each banner shows. A banner is hidden again
 * only after its action completes without an exception.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.WarnPanel;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class ElementInputFieldsPanel extends JPanel
{
    /**
     * Null until setMediator is called; nothing in this class assigns it otherwise.
     */
    private ElementDataInputDetailsMediator mediator;

    private final JScrollPane scrollPane;
    private final PropertyTable table;
    
    private final WarnPanel removeInvalidFieldsWarnPanel;
    private final WarnPanel fixFieldsOrderWarnPanel;

    public ElementInputFieldsPanel()
    {
        // Runs first so the BorderLayout is in place before components are added with the CENTER
        // and NORTH constraints below.
        initComponents();

        mediator = null;

        table = new PropertyTable();
        // Auto-resize is off so the preferred widths set in refreshData are kept and wide content
        // scrolls horizontally instead of being squeezed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column selection is allowed so selectInputField can highlight a whole row by selecting
        // every column together with one row.
        table.setColumnSelectionAllowed(true);
        scrollPane = GuiBuilder.createScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);

        // A vertical box holds both banners in the north area; both start hidden and are shown
        // independently.
        Box warnPanelsBox = new Box(BoxLayout.Y_AXIS);

        removeInvalidFieldsWarnPanel = new WarnPanel("Existem campos inválidos referentes a campos que não existem mais.", new RemoveInvalidFieldsAction());
        removeInvalidFieldsWarnPanel.setVisible(false);
        warnPanelsBox.add(removeInvalidFieldsWarnPanel);

        fixFieldsOrderWarnPanel = new WarnPanel("A ordem dos campos da origem dos dados foi alterada.", new FixFieldsOrderAction());
        fixFieldsOrderWarnPanel.setVisible(false);
        warnPanelsBox.add(fixFieldsOrderWarnPanel);
        
        add(warnPanelsBox, BorderLayout.NORTH);
    }

    public void setRemoveInvalidFieldsWarnPanelVisible(boolean visible)
    {
        removeInvalidFieldsWarnPanel.setVisible(visible);
        // Showing or hiding a banner changes the height of the north area, so the panel is laid
        // out again and repainted at once.
        validate();
        repaint();
    }

    public boolean isRemoveInvalidFieldsWarnPanelVisible()
    {
        return removeInvalidFieldsWarnPanel.isVisible();
    }

    public void setFixFieldsOrderWarnPanelVisible(boolean visible)
    {
        fixFieldsOrderWarnPanel.setVisible(visible);
        validate();
        repaint();
    }

    public boolean isFixFieldsOrderWarnPanelVisible()
    {
        return fixFieldsOrderWarnPanel.isVisible();
    }

    public void setMediator(ElementDataInputDetailsMediator mediator)
    {
        this.mediator = mediator;
    }

    public void refreshData()
    {
        // A fresh model is built on every call from the mediator's current input and candidate
        // list, so changes made elsewhere appear only after a refresh.
        table.setModel(new ElementInputFieldsTableModel(mediator.getElementDataInput(), mediator.getInputFieldCandidates()));
        // The widths are set by column index and follow the name order of the table model (flag,
        // name, type); with fewer columns the table is hidden instead.
        if (table.getColumnCount() >= 3)
        {
            table.getColumnModel().getColumn(0).setPreferredWidth(80);
            table.getColumnModel().getColumn(1).setPreferredWidth(250);
            table.getColumnModel().getColumn(2).setPreferredWidth(200);
            scrollPane.setVisible(true);
        }
        else
        {
            scrollPane.setVisible(false);
        }
    }

    public void selectInputField(InputField inputField)
    {
        // The table row of a candidate is its position in the candidate list, because the table
        // model reads rows by that index; if no candidate has this field's id, the call does
        // nothing.
        InputFieldCandidate inputFieldCandidate = mediator.getInputFieldCandidates().getById(inputField.getId());
        if (inputFieldCandidate != null)
        {
            int index = mediator.getInputFieldCandidates().indexOf(inputFieldCandidate);
            if (index >= 0)
            {
                table.clearSelection();
                // Selecting every column and then the single row highlights the whole row;
                // scrolling to its first cell brings it into view.
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                table.setRowSelectionInterval(index, index);
                table.scrollCellToVisible(index, 0);
            }
        }
    }

    private void initComponents()
    {
        setLayout(new BorderLayout());
    }

    private class RemoveInvalidFieldsAction extends AbstractAction
    {
        public RemoveInvalidFieldsAction()
        {
            super("Remover campos inválidos");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // If removal throws, the banner stays visible and an error dialog is shown
                // instead.
                mediator.removeInvalidFields();
                setRemoveInvalidFieldsWarnPanelVisible(false);
            }
            catch (Exception ex)
            {
                GuiHelper.showError(ElementInputFieldsPanel.this, "Erro na remoção dos campos inválidos.", ex);
            }
        }

    }

    private class FixFieldsOrderAction extends AbstractAction
    {
        public FixFieldsOrderAction()
        {
            super("Ajustar ordem dos campos");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Same pattern as removal: the banner is hidden only after the mediator finishes
                // without an exception.
                mediator.fixInputFieldsOrder();
                setFixFieldsOrderWarnPanelVisible(false);
            }
            catch (Exception ex)
            {
                GuiHelper.showError(ElementInputFieldsPanel.this, "Erro no ajuste da orgem dos campos.", ex);
            }
        }

    }

}
