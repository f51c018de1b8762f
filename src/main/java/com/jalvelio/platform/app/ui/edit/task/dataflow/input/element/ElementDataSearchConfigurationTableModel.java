package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementSearchFieldPair;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.List;

/**
 * Modelo para tabela de configuração da pesquisa
 *
 */
class ElementDataSearchConfigurationTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel
{
	/**
	 * Uma linha de configuração da pesquisa
	 */
	private class SearchConfigRow
	{
		/** 
		 * Campo chave do repositório
		 */
		private ElementField elementField;

		/**
		 * Par de campos da pesquisa
		 */
		private ElementSearchFieldPair fieldPair;

		/**
		 * Construtor padrão
		 */
		public SearchConfigRow()
		{

		}

		/**
		 * Retorna o campo chave do registro
		 * @return o campo chave do registro
		 */
		public ElementField getElementField()
		{
			return elementField;
		}

		/**
		 * Retorna o par de campos da pesquisa
		 * @return o par de campos da pesquisa
		 */
		public ElementSearchFieldPair getFieldPair()
		{
			return fieldPair;
		}

		/**
		 * Define o campo chave do elemento
		 * @param elementField
		 */
		public void setElementField(ElementField elementField)
		{
			this.elementField = elementField;
		}

		/**
		 * Define a ligação entre o campo do elemento e o campo do componente anterior
		 * @param fieldPair
		 */
		public void setFieldPair(ElementSearchFieldPair fieldPair)
		{
			this.fieldPair = fieldPair;
		}

		/**
		 * Retorna true se a linha da tabela estiver válida
		 * @return true se a linha da tabela estiver válida
		 */
		public boolean isValid()
		{

			// A row with no key field is an orphan pair. A pair whose secondary field is null is
			// also invalid. A key row without a pair is valid and simply unassigned.
			if (elementField != null)
			{
				if (fieldPair != null && fieldPair.getSecondaryField() == null)
				{
					return false;
				}

				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Nomes das colunas do modelo.
	 */
	private static final String[] columnNames =
	{
		"Campo chave", "Campo recebido do componente anterior"
	};
	/**
	 * Lista de campos recebidos do componente anterior
	 */
	private final ListMap<Field> previousStepFields;
	/**
	 * Lista de campos selecionados para alinhamento
	 */
	private final ListMap<ElementSearchFieldPair> fieldPairs;

	/**
	 * Lista de dados da tabela
	 */
	private final List<SearchConfigRow> rowsList;

	/**
	 * Cria um novo modelo com a configuração inicial da pesquisa
	 * @param elementFields campos chave do repositório
	 * @param previousStepFields 	campos que serão disponibilizados ao componente
	 * 								de entrada pelo componente anterior
	 * @param fieldPairs Lista de campos do separados entre side A e B
	 */
	public ElementDataSearchConfigurationTableModel(ListMap<ElementField> elementFields, ListMap<Field> previousStepFields, ListMap<ElementSearchFieldPair> fieldPairs)
	{
		this.previousStepFields = previousStepFields;
		this.fieldPairs = fieldPairs;

		this.rowsList = new ArrayList<SearchConfigRow>();
		// Matched pairs are removed from a copy, so the node's own pair list is left unchanged.
		List<ElementSearchFieldPair> availableFieldPairs = new ArrayList<ElementSearchFieldPair>(fieldPairs);

		for (ElementField elementField : elementFields)
		{
			SearchConfigRow searchConfigRow = new SearchConfigRow();
			searchConfigRow.setElementField(elementField);

			// If several pairs name the same key field, the last one wins. The others stay
			// available and become invalid orphan rows. Example: P1 and P2 both for key K gives
			// row K with P2 plus an orphan row for P1.
			for (ElementSearchFieldPair fieldPair : availableFieldPairs)
			{
				if (fieldPair.getPrimaryFieldId().equals(elementField.getId()))
				{
					searchConfigRow.setFieldPair(fieldPair);
				}
			}

			// When no pair matched, the pair is null and this removal removes nothing.
			availableFieldPairs.remove(searchConfigRow.getFieldPair());
			rowsList.add(searchConfigRow);
		}

		// Adiciona uma linha para cada par sem campo chave correspondente
		for (ElementSearchFieldPair fieldPair : availableFieldPairs)
		{
			SearchConfigRow searchConfigRow = new SearchConfigRow();
			searchConfigRow.setFieldPair(fieldPair);
			rowsList.add(searchConfigRow);
		}
	}

	/**
	 * Retorna o tipo de propriedade na celula.
	 * @param row a linha.
	 * @param column a coluna.
	 * @return o tipo de propriedade na celula.
	 */
	@Override
	public PropertyType getCellPropertyType(int row, int column)
	{
		if (column == 0)
		{
			return PropertyType.IDENTIFIABLE_REFERENCE;
		}
		else if (column == 1)
		{
			return PropertyType.IDENTIFIABLE_REFERENCE;
		}
		else
		{
			return PropertyType.TEXT;
		}
	}

	/**
	 * Retorna o número de linhas do modelo.
	 * @return o número de linhas do modelo.
	 */
	@Override
	public int getRowCount()
	{
		return rowsList.size();
	}

	/**
	 * Retorna o número de colunas do modelo.
	 * @return o número de colunas do modelo.
	 */
	@Override
	public int getColumnCount()
	{
		return 2;
	}

	/**
	 * Retorna o valor da célula.
	 * @param rowIndex o número da linha.
	 * @param columnIndex o número da coluna.
	 * @return o valor da célula.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		SearchConfigRow searchConfigRow = rowsList.get(rowIndex);

		switch (columnIndex)
		{
			case 0:
				if (searchConfigRow.getElementField() != null)
				{
					return searchConfigRow.getElementField();
				}
				else
				{
					return "<inválido>";
				}
			case 1:
				// A resolved secondary field is shown as-is. A non-empty but unresolved id is
				// shown as "<inválido>", and no pair or an empty id shows blank.
				if (searchConfigRow.getFieldPair() != null)
				{
					if (searchConfigRow.getFieldPair().getSecondaryField() != null)
					{
						return searchConfigRow.getFieldPair().getSecondaryField();
					}
					else if (!searchConfigRow.getFieldPair().getSecondaryFieldId().isEmpty())
					{
						return "<inválido>";
					}
				}

				return null;
			default:
				return null;
		}
	}

	/**
	 * Define o valor da célula.
	 * @param aValue o valor da célula.
	 * @param rowIndex o número da linha.
	 * @param columnIndex o número da coluna.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		SearchConfigRow searchConfigRow = rowsList.get(rowIndex);
		if (columnIndex == 1)
		{
			ElementSearchFieldPair fieldPair = searchConfigRow.getFieldPair();
			// Setting null removes the pair from both the row and the node's pair list.
			if (aValue == null)
			{
				if (fieldPair != null)
				{
					searchConfigRow.setFieldPair(null);
					fieldPairs.removeById(fieldPair.getId());
				}
			}
			else
			{
				if (fieldPair == null)
				{
					// A pair is created only when the row has none. It is then bound to the row's
					// key field and the chosen field.
					fieldPair = NodeBuilder.createDefaultInstance(ElementSearchFieldPair.class);
				}
				fieldPair.setPrimaryField(searchConfigRow.getElementField());
				fieldPair.setSecondaryField((Field) aValue);
				fieldPairs.add(fieldPair);
				searchConfigRow.setFieldPair( fieldPair);
			}
		}
		else
		{
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	/**
	 * Retorna o nome da coluna.
	 * @param column o índice da coluna.
	 * @return o nome da coluna.
	 */
	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public List getCellPossibleValues(int row, int column)
	{
		if (column == 1)
		{
			// Choices for the second column are the fields of the previous step.
			return previousStepFields;
		}

		return super.getCellPossibleValues(row, column);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Only the previous-step column can be edited, because key fields come from the
		// repository.
		if (columnIndex == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Remove pares de input inválidos
	 */
	void removeInvalidPairs()
	{
		// Orphan rows are removed without advancing i. Key rows keep their place but lose a pair
		// whose secondary field is null. Orphan rows always carry a pair, since they are built
		// from one.
		int i = 0;
		while (i < rowsList.size())
		{
			SearchConfigRow searchConfigRow = rowsList.get(i);
			if (searchConfigRow.getElementField() == null)
			{
				fieldPairs.removeById(searchConfigRow.getFieldPair().getId());
				rowsList.remove(i);
			}
			else if (searchConfigRow.getFieldPair() != null)
			{
				if (searchConfigRow.getFieldPair().getSecondaryField() == null)
				{
					fieldPairs.removeById(searchConfigRow.getFieldPair().getId());
					searchConfigRow.setFieldPair(null);
				}
				i++;
			}
			else
			{
				i++;
			}
		}
		
		fireTableDataChanged();

	}

	/**
	 * Retorna o index da linha o campo de par de pesquisa
	 * @return Índice da linha no modelo, correspondente ao item fornecido
	 */
	int indexOfFieldPair(FieldPair fieldPair)
	{
		for (int i = 0; i < rowsList.size(); i++)
		{
			ElementSearchFieldPair rowFieldPair = rowsList.get(i).getFieldPair();
			// The first row whose pair equals the given one wins. -1 means no row holds it.
			if (rowFieldPair != null && rowFieldPair.equals(fieldPair))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Retorna true se este modelo contiver campos inválidos
	 * @return true se este modelo contiver campos inválidos
	 */
	public boolean hasInvalidFields()
	{

		// Any single invalid row is enough to show the removal warning.
		for (SearchConfigRow searchConfigRow : rowsList)
		{
			if (!searchConfigRow.isValid())
			{
				return true;
			}
		}
		return false;
	}
}
