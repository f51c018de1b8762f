/*
 * Read-only table model with two columns, the name and the FieldType of each field, one row per
 * entry in the given ListMap. Cells are not editable because AbstractTableModel.isCellEditable
 * returns false by default.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.util.ListMap;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo somente leitura com o nome e o tipo de cada campo de saída de um DataStep.
 */
public class DataStepOutputFieldsTableModel extends AbstractTableModel {

	private final ListMap<Field> fields;

	public DataStepOutputFieldsTableModel(ListMap<Field> fields) {
		this.fields = fields;
	}

	@Override
	public int getRowCount() {
		return fields.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		// Any column index other than 0 is labelled "Tipo", matching getValueAt, which also treats
		// every non-zero column as the type.
		return (column == 0) ? "Nome" : "Tipo";
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Field field = fields.get(rowIndex);
		return (columnIndex == 0) ? field.getName() : field.getFieldType();
	}
}
