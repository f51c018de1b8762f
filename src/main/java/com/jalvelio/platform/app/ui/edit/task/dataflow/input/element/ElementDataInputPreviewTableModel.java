package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;

import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Representa o modelo da tabela de preview dos dados
 *
 */
class ElementDataInputPreviewTableModel extends AbstractTableModel implements TableModel
{
	private List<ElementField> fields;
	private FieldValuesDataInfo sessionInfo;

	/**
	 * Construtor padrão
	 * @param fields lista de campos
	 * @param loadResult resultado da carga
	 */
	public ElementDataInputPreviewTableModel(List<ElementField> fields, FieldValuesDataInfo loadResult)
	{
		this.fields = fields;
		this.sessionInfo = loadResult;
	}

	@Override
	public String getColumnName(int column)
	{
		return fields.get(column).getName();
	}

	@Override
	public int getColumnCount()
	{
		return fields.size();
	}

	@Override
	public int getRowCount()
	{
		// There is one table row per entry in the load result's value list.
		return sessionInfo.getFieldValuesList().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Each row is an Object[] with one value per field, in the same order as fields. The
		// column index addresses it directly.
		return sessionInfo.getFieldValuesList().get(rowIndex)[columnIndex];
	}

	/**
	 * Return the fields property value.
	 * @return the fields property value.
	 */
	public List<ElementField> getFields()
	{
		return fields;
	}
}
