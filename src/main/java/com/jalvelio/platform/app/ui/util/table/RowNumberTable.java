/*
 * Builds a one-column table of 1-based row numbers to sit in a scroll pane's row header beside
 * another table. It shares that table's model and selection model, so clicking a number selects
 * the main row. It follows the main table's model, selection, row height and row sorter through
 * property events, and repaints when sorting or filtering changes the visible rows.
 */
package com.jalvelio.platform.app.ui.util.table;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Tabela de números de linha (a partir de 1) para o cabeçalho de linhas de um JScrollPane. Segue
 * as linhas visíveis, a altura das linhas e a seleção da tabela principal.
 */
public class RowNumberTable extends JTable implements PropertyChangeListener, RowSorterListener {

    /**
     * The table being numbered; the row count and every resync read from it.
     */
    private final JTable mainTable;

    public RowNumberTable(JTable table) {
        this.mainTable = table;
        mainTable.addPropertyChangeListener(this);
        // Only a sorter present now is watched here; sorters set later are picked up through the
        // rowSorter property event.
        if (mainTable.getRowSorter() != null) {
            mainTable.getRowSorter().addRowSorterListener(this);
        }

        setFocusable(false);
        // Without this, setModel would rebuild the columns from the shared model and drop the
        // single number column.
        setAutoCreateColumnsFromModel(false);
        setModel(mainTable.getModel());
        setSelectionModel(mainTable.getSelectionModel());
        setRowHeight(mainTable.getRowHeight());

        TableColumn column = new TableColumn();
        column.setHeaderValue(" ");
        column.setCellRenderer(new RowNumberRenderer());
        addColumn(column);
        getColumnModel().getColumn(0).setPreferredWidth(50);
        setPreferredScrollableViewportSize(getPreferredSize());
    }

    @Override
    public int getRowCount() {
        // mainTable is still null while the superclass constructor runs, so this returns 0 then.
        // Otherwise the count is the main table's view row count, which shrinks when its rows are
        // filtered.
        return (mainTable == null) ? 0 : mainTable.getRowCount();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The number comes from the view row alone, not from the model, so the header stays 1..n
        // in order after sorting; view row 0 shows "1".
        return Integer.toString(row + 1);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        if ("model".equals(property)) {
            setModel(mainTable.getModel());
        } else if ("selectionModel".equals(property)) {
            setSelectionModel(mainTable.getSelectionModel());
        } else if ("rowHeight".equals(property)) {
            setRowHeight(mainTable.getRowHeight());
        } else if ("rowSorter".equals(property)) {
            if (evt.getOldValue() != null) {
                ((javax.swing.RowSorter<?>) evt.getOldValue()).removeRowSorterListener(this);
            }
            if (evt.getNewValue() != null) {
                ((javax.swing.RowSorter<?>) evt.getNewValue()).addRowSorterListener(this);
            }
            revalidate();
            repaint();
        }
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        revalidate();
        repaint();
    }

    private static class RowNumberRenderer extends DefaultTableCellRenderer {

        public RowNumberRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // Selection and focus are passed as false so the selection colors are never painted; a
            // selected row is marked by the bold font instead.
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            setBackground(UIManager.getColor("TableHeader.background"));
            setFont(isSelected ? getFont().deriveFont(java.awt.Font.BOLD) : getFont());
            return this;
        }
    }

}
