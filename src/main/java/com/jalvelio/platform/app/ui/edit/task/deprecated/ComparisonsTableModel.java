/*
 * A table model that shows a picture comparator's comparisons, one row each, over six fixed
 * columns. The columns are an unlabelled read-only first column, compared field, operator,
 * reference field, error percentage and score. Every read and write goes straight to the
 * comparison at that row index with no cached copy, so structural changes only need a change event
 * from the caller. The PropertyTableModel methods give each cell its editor type and, for the
 * field and operator columns, a list of allowed values. The error-percentage cell is greyed and
 * locked when that comparison's errorPercentage property is disabled.
 */
package com.jalvelio.platform.app.ui.edit.task.deprecated;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.PictureFieldComparison;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

/**
 * The Class ComparisonsTableModel.
 */
public class ComparisonsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel
{
	/**
	 * These indices must agree with getColumnCount (6) and with the widths the panel sets per
	 * position.
	 */
	private static final int LABELS_COLUMN = 0;
	private static final int COMPARED_FIELD_COLUMN = 1;
	private static final int COMPARISON_COLUMN = 2;
	private static final int REFERENCE_FIELD_COLUMN = 3;
	private static final int ERROR_PERCENTAGE_COLUMN = 4;
	private static final int SCORE_COLUMN = 5;

	private PictureComparator pictureComp;

	/** Constructor */
	public ComparisonsTableModel(PictureComparator pictureComp)
	{
		super();
		this.pictureComp = pictureComp;
	}

	/**
	 * The compared field, operator and reference field columns get per-row choice lists from the
	 * comparison itself. All other columns return null.
	 */
	public List getCellPossibleValues(int row, int column)
	{
		if (column == COMPARED_FIELD_COLUMN)
			return pictureComp.getComparisons().get(row).getPossibleComparedFields();
		else if (column == COMPARISON_COLUMN)
			return pictureComp.getComparisons().get(row).getPossibleCompOperators();
		else if (column == REFERENCE_FIELD_COLUMN)
			return pictureComp.getComparisons().get(row).getPossibleReferenceFields();
		else
			return null;
	}

	/**
	 * Any column outside 0 to 5 falls back to TEXT.
	 */
	public PropertyType getCellPropertyType(int row, int col)
	{
		if (col == LABELS_COLUMN)
			return PropertyType.TEXT;
		else if (col == COMPARED_FIELD_COLUMN)
			return PropertyType.IDENTIFIABLE_REFERENCE;
		else if (col == COMPARISON_COLUMN)
			return PropertyType.ENUMERATION;
		else if (col == REFERENCE_FIELD_COLUMN)
			return PropertyType.IDENTIFIABLE_REFERENCE;
		else if (col == ERROR_PERCENTAGE_COLUMN)
			return PropertyType.NUMBER;
		else if (col == SCORE_COLUMN)
			return PropertyType.NUMBER;
		else
			return PropertyType.TEXT;
	}

	/**
	 * Only the error-percentage column changes colour, and it follows the same enabled check as
	 * isCellEditable. Every other column is black.
	 */
	public Color getCellTextColor(int rowIndex, int colIndex)
	{
		if (colIndex == LABELS_COLUMN)
			return Color.BLACK;
		else if (colIndex == COMPARED_FIELD_COLUMN)
			return Color.BLACK;
		else if (colIndex == ERROR_PERCENTAGE_COLUMN)
		{
			if (pictureComp.getComparisons().get(rowIndex).getProperties().getById("errorPercentage").isEnabled())
				return Color.BLACK;
			else
				return Color.LIGHT_GRAY;
		}
		else
			return Color.BLACK;
	}

	/**
	 * Every cell is reported as required, whatever its row or column.
	 */
	public boolean isCellPropertyRequired(int rowIndex, int colIndex)
	{
		return true;
	}

	/** Gets the number of columns. */
	public int getColumnCount()
	{
		return 6;
	}

	/** Gets the number of rows (comparisons). */
	public int getRowCount()
	{
		return pictureComp.getComparisons().size();
	}

	/** Gets the property value at a specified position. */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The first column holds no value.
		if (columnIndex == LABELS_COLUMN)
			return null;
		else if (columnIndex == COMPARED_FIELD_COLUMN)
			return pictureComp.getComparisons().get(rowIndex).getComparedField();
		else if (columnIndex == COMPARISON_COLUMN)
			return pictureComp.getComparisons().get(rowIndex).getComparison();
		else if (columnIndex == REFERENCE_FIELD_COLUMN)
			return pictureComp.getComparisons().get(rowIndex).getReferenceField();
		else if (columnIndex == ERROR_PERCENTAGE_COLUMN)
			return pictureComp.getComparisons().get(rowIndex).getErrorPercentage();
		else if (columnIndex == SCORE_COLUMN)
			return pictureComp.getComparisons().get(rowIndex).getScore();
		else
			return null;
	}

	/** Sets the property value at a specified position. */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		try
		{
			// Only a compared-field change fires a row update here; the other branches write the
			// value and fire nothing.
			if (columnIndex == COMPARED_FIELD_COLUMN)
			{
				pictureComp.getComparisons().get(rowIndex).setComparedField((ElementField)aValue);
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
			else if (columnIndex == COMPARISON_COLUMN)
			{
				pictureComp.getComparisons().get(rowIndex).setComparison((PictureFieldComparison.ComparisonOperator)aValue);
			}
			else if (columnIndex == REFERENCE_FIELD_COLUMN)
			{
				pictureComp.getComparisons().get(rowIndex).setReferenceField((ElementField)aValue);
			}
			else if (columnIndex == ERROR_PERCENTAGE_COLUMN)
			{
				// Error percentage and score come from the editor as String and are parsed here.
				// Text that is not a number throws, the exception is caught below, and the stored
				// value stays as it was.
				pictureComp.getComparisons().get(rowIndex).setErrorPercentage(Integer.parseInt((String)aValue));
			}
			else if (columnIndex == SCORE_COLUMN)
			{
				// Score is parsed as a short, so values outside -32768 to 32767 fail. For example,
				// "40000" is rejected and shown as an error.
				pictureComp.getComparisons().get(rowIndex).setScore(Short.parseShort((String)aValue));
			}
		}
		catch (Exception ex)
		{
			showError(ex);
		}
	}

	/** Determines if a cell is editable. */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The first column is read-only. Error percentage is editable only while its property is
		// enabled, and all other columns are editable.
		if (columnIndex == LABELS_COLUMN)
			return false;
		else if (columnIndex == ERROR_PERCENTAGE_COLUMN)
		{
			if (pictureComp.getComparisons().get(rowIndex).getProperties().getById("errorPercentage").isEnabled())
				return true;
			else
				return false;
		}
		else
			return true;
	}

	/** Gets the name of a column. */
	public String getColumnName(int column)
	{
		// The first column has no header text.
		if (column == LABELS_COLUMN)
			return null;
		else if (column == COMPARED_FIELD_COLUMN)
			return "Campo a ser comparado";
		else if (column == COMPARISON_COLUMN)
			return "Operador";
		else if (column == REFERENCE_FIELD_COLUMN)
			return "Campo de referência";
		else if (column == ERROR_PERCENTAGE_COLUMN)
			return "% Erro";
		else if (column == SCORE_COLUMN)
			return "Pontuação";
		else
			return null;
	}

}
