/*
 * Two-column table model for entering values for query parameters. The parameter names come from
 * the given list, and values are held in a parallel array sized from that list at construction.
 * getParametersMap joins the two in order.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo com um parâmetro da query por linha: o nome (somente leitura) e o valor (editável).
 */
public class JdbcParametersTableModel extends AbstractTableModel {

    private final List<String> parameters;
    /**
     * Same length as parameters, fixed when the model is built; every entry stays null until its
     * cell is edited.
     */
    private final String[] values;

    public JdbcParametersTableModel(List<String> parameters) {
        this.parameters = parameters;
        this.values = new String[parameters.size()];
    }

    @Override
    public int getRowCount() {
        return parameters.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return (column == 0) ? "Parâmetro" : "Valor";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 1);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return (columnIndex == 0) ? parameters.get(rowIndex) : values[rowIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // Any edited value is stored through toString, and null is kept as null.
            values[rowIndex] = (aValue == null) ? null : aValue.toString();
            // Notifies the table so the edited cell repaints.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Valor informado para cada parâmetro, na ordem da query.
     */
    public Map<String, String> getParametersMap() {
        // LinkedHashMap keeps query order. A repeated name keeps its first position but the last
        // value, e.g. names [a, b, a] with values [1, 2, 3] give {a=3, b=2}.
        Map<String, String> parametersMap = new LinkedHashMap<>();
        for (int i = 0; i < parameters.size(); i++) {
            parametersMap.put(parameters.get(i), values[i]);
        }
        return parametersMap;
    }
}
