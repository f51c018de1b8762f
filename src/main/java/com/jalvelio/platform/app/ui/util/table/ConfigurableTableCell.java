package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JLinkButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Classe de apoio para uma célula utilizada como renderer e editor simultaneamente, por permitir que o usuário clique em um link e na edição
 * seja exibida uma interface para configuração complexa do valor.
 * Possui um modelo de ação que é invocado para permitir a configuração do valor de uma célula.
 */
public class ConfigurableTableCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    /**
     * Ação de configuração acionada pelo botão.
     */
    private class ConfigurableTableCellAction extends AbstractAction {

        /**
         * Construtor de ConfigurableTableCellAction.
         */
        public ConfigurableTableCellAction() {
            super("Editar...");
        }

        /**
         * Executa a edição do valor.
         *
         * @param e Parâmetros.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Obtém o valor atual.
                Object currentValue = table.getModel().getValueAt(row, column);
                Object newValue = valueConfigurator.getNewValue(table, currentValue);
                // O novo valor foi obtido?
                if (newValue != null) {
                    // A null result means no change. editorValue keeps the value stored by
                    // getTableCellEditorComponent. Editing still stops, so that value is written
                    // back unchanged.
                    editorValue = newValue;
                }
                // Sinaliza o final da edição.
                fireEditingStopped();
            } catch (Exception ex) {
                // After a failure, editing is not stopped and the editor stays open.
                GuiHelper.showError(table, "Erro na edição da propriedade.", ex);
            }
        }

    }

    // Estratégia de edição.
    private final ValueConfigurator valueConfigurator;
    // Índice da linha.
    private final int row;
    // Índice da coluna.
    private final int column;
    // Tabela.
    private final JTable table;
    // Cor de origem do link.
    private final Color originalLinkColor;
    // Painel que contém o botão.
    private final JPanel panel;
    // Link para configuração.
    private final JLinkButton linkButton;
    // Valor de retorno da edição.
    private Object editorValue; // Atribuído com o valor corrente original no método getTableCellEditorComponent.

    /**
     * Construtor de ConfigurableTableCell.
     *
     * @param table Tabela dona da célula.
     * @param row Índice da linha.
     * @param column Índice da coluna.
     * @param propertyConfigurator Estratégia de edição do valor.
     */
    public ConfigurableTableCell(JTable table, int row, int column, ValueConfigurator propertyConfigurator) {
        this.table = table;
        this.row = row;
        this.column = column;
        this.valueConfigurator = propertyConfigurator;

        linkButton = new JLinkButton("Editar...");
        // Captured before any selection recolouring. The renderer restores it for unselected
        // cells.
        originalLinkColor = linkButton.getLinkColor();
        panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(linkButton, BorderLayout.WEST);

        linkButton.addActionListener(new ConfigurableTableCellAction());
    }

    /**
     * Retorna o índice da linha da célula.
     *
     * @return Índice da linha.
     */
    public int getRow() {
        return row;
    }

    /**
     * Retorna o índice da coluna da célula.
     *
     * @return Índice da coluna.
     */
    public int getColumn() {
        return column;
    }

    /**
     * Retorna a tabela dona da célula.
     *
     * @return Tabela dos valores.
     */
    public JTable getTable() {
        return table;
    }

    /**
     * Retorna o componente do editor, guardando o valor corrente da célula.
     *
     * @param table Tabela que requer o valor do editor.
     * @param value Valor selecionado.
     * @param isSelected Se a célula está selecionada.
     * @param row Índice da linha.
     * @param column Índice da coluna.
     * @return Componente de edição.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Renderiza o componente.
        panel.setBackground(table.getSelectionBackground());
        // The editor is always painted in the selected style.
        panel.setOpaque(true);
        // Cor do link.
        linkButton.setLinkColor(table.getSelectionForeground());
        // Guarda o valor corrente, retornado se nenhum novo valor for configurado.
        editorValue = value;

        return panel;
    }

    /**
     * Retorna o valor de edição do estado corrente do editor.
     *
     * @return Valor corrente para edição.
     */
    @Override
    public Object getCellEditorValue() {
        return editorValue;
    }

    /**
     * Renderiza a célula.
     *
     * @param table Tabela que será renderizada.
     * @param value Valor a ser exibido.
     * @param isSelected Se a célula está selecionada.
     * @param hasFocus Se a célula está com foco.
     * @param row Índice da linha para exibição.
     * @param column Índice da coluna para exibição.
     * @return Objeto de exibição da célula.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Renderiza o componente.
        if (!isSelected && !hasFocus) {
            // The renderer and the editor share one panel and one link. Each call must therefore
            // set the background, opacity and link colour again, or the previous cell's look
            // carries over.
            panel.setBackground(table.getBackground());
            panel.setOpaque(false);
            // Cor do link.
            linkButton.setLinkColor(originalLinkColor);
        } else {
            panel.setBackground(table.getSelectionBackground());
            panel.setOpaque(true);
            // Cor do link.
            linkButton.setLinkColor(table.getSelectionForeground());
        }
        return panel;
    }

}
