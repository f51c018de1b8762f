/*
 * Picks a renderer for each row from a map and passes the call through unchanged. Rows with no
 * entry fall back to the table's default renderer for the column's class.
 */
package com.jalvelio.platform.app.ui.util.table;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderizador de coluna que delega a um renderizador por linha. Linhas sem renderizador usam o
 * renderizador padrão da tabela para a classe da coluna.
 */
public class EachRowRenderer implements TableCellRenderer {

    private final Map<Integer, TableCellRenderer> renderers = new HashMap<Integer, TableCellRenderer>();

    public EachRowRenderer() {
    }

    public void setRendererAt(int row, TableCellRenderer renderer) {
        // Putting null for a row is kept as an entry, and that row then falls back to the table
        // default.
        renderers.put(row, renderer);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        TableCellRenderer renderer = renderers.get(row);
        if (renderer == null) {
            // For a Boolean column the fallback is the renderer the table has registered for
            // Boolean.
            renderer = table.getDefaultRenderer(table.getColumnClass(column));
        }
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

}
