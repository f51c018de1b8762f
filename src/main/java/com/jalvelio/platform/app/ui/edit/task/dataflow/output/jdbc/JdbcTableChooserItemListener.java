/*
 * Opens a table picker for a JDBC output when a combo box selection lands on one chosen index,
 * then sets the combo's selected item to the outcome. The table shown before, read through the
 * optional callback, is the fallback when the dialog is cancelled or returns no table. With no
 * connection on the output, it warns and resets the combo to an empty item instead.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class JdbcTableChooserItemListener implements ItemListener {
    public interface CurrentTableReader {
        String getCurrentTable();
    }

    private CurrentTableReader currentTableReader;
    private int targetIndex;
    private JdbcDataOutput jdbcDataOutput;

    public JdbcTableChooserItemListener(CurrentTableReader currentTableReader, int targetIndex, JdbcDataOutput jdbcDataOutput) {
        this.currentTableReader = currentTableReader;
        this.targetIndex = targetIndex;
        this.jdbcDataOutput = jdbcDataOutput;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        JComboBox cb = (JComboBox) evt.getSource();
        // Only SELECTED events at targetIndex act; deselection events and selections of any other
        // item are ignored.
        if (evt.getStateChange() == ItemEvent.SELECTED && cb.getSelectedIndex() == targetIndex) {
            String initialTable = "";
            if (currentTableReader != null) {
                String currentTable = currentTableReader.getCurrentTable();
                if (currentTable != null && !currentTable.isEmpty()) {
                    initialTable = currentTable;
                }
            }

            if (jdbcDataOutput.getJdbcConnection() == null) {
                GuiHelper.showWarning(null, "A propriedade 'Conexão com Banco de Dados para escrita' precisa ser definida.");
                cb.setSelectedItem("");
            } else {
                JdbcTableSelectorDialog dlg = new JdbcTableSelectorDialog(null);
                // On OK the dialog has already written the chosen name into the output's dbTable.
                // An empty or null result falls back to the earlier table, or to "" if there was
                // none. On cancel the earlier table, possibly "", is restored.
                if (dlg.showOkDialog(jdbcDataOutput)) {
                    String selectedTable = jdbcDataOutput.getDbTable();
                    if (selectedTable == null || selectedTable.equals("")) {
                        if (!initialTable.equals("")) {
                            cb.setSelectedItem(initialTable);
                        } else {
                            cb.setSelectedItem("");
                        }
                    } else {
                        cb.setSelectedItem(selectedTable);
                    }
                } else {
                    cb.setSelectedItem(initialTable);
                }
            }
        }
    }
}
