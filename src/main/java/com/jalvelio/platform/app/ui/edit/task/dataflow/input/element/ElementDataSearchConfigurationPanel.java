package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.WarnPanel;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataSearch;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Painel para a configuração da pesquisa do DataInput geral
 *
 */
@SuppressWarnings("serial")
class ElementDataSearchConfigurationPanel extends JPanel
{
	/**
	 * Tabela para exibir as informações do input
	 */
	private final JTable table;

	/**
	 * Rolagem da tabela
	 */
	private final JScrollPane scrollPane;

	/**
	 * Dados do modelo da tabela
	 */
	private ElementDataSearchConfigurationTableModel model;

	/**
	 * DataInput em edição
	 */
	private ElementDataSearch elementDataSearch;

	/**
	 * Painel de aviso para remover os pares inválidos
	 */
	private WarnPanel removeInvalidPairsWarnPanel;

	/**
	 * Classe utilizada para remover campos inválidos
	 */
	private class ActionRemoveInvalidPairs extends AbstractAction
	{
		public ActionRemoveInvalidPairs()
		{
			super("Remover campos inválidos");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			removeInvalidPairs();
		}
	}

	/**
	 * Cria um novo painel de configuração de Input Elementos
	 */
	public ElementDataSearchConfigurationPanel()
	{
		// The GroupLayout set by initComponents is replaced by the BorderLayout on the next line,
		// and components are added under BorderLayout.
		initComponents();
		setLayout(new BorderLayout());
		this.table = new PropertyTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		scrollPane = GuiBuilder.createScrollPane(table);

		removeInvalidPairsWarnPanel = null;

		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Este DataInput é utilizado para gerar a configuração
	 * da área de input
	 * @param elementDataSearch
	 */
	void setElementDataInput(ElementDataSearch elementDataSearch)
	{
		this.elementDataSearch = elementDataSearch;

		if (this.elementDataSearch != null)
		{
			configureTable();
		}
	}

	/**
	 * Carrega a lista candidata de IDs do repositório
	 */
	private void configureTable()
	{
		ListMap<ElementField> elementFields;
		if (elementDataSearch.getSourceElement() != null)
		{
			// Only key fields among leaf-scope fields become rows. With no source element the
			// table has no key rows.
			elementFields = ElementFieldUtil.getKeyFields( elementDataSearch.getSourceElement().getFields( Element.FieldScope.LEAF ) );
		}
		else
		{
			elementFields = ListMaps.emptyListMap();
		}

		ListMap<Field> previousStepFields;
		// Only the first input step supplies candidate fields. Without one, the second column
		// offers no choices.
		DataStep inputStep = elementDataSearch.getInputSteps().getFirst();
		if (inputStep != null)
		{
			previousStepFields = inputStep.getFields();
		}
		else
		{
			previousStepFields = ListMaps.emptyListMap();
		}

		// The model is rebuilt on every call and edits the search's own pair list, so table edits
		// change the node directly.
		model = new ElementDataSearchConfigurationTableModel(elementFields, previousStepFields, elementDataSearch.getSearchFieldPairs());

		if (model.hasInvalidFields())
		{
			showRemoveInvalidFieldsWarnPanel();
		}
		else
		{
			hideInvalidFieldsWarnPanel();
		}

		// JTable recreates its columns on setModel, so the widths must be set after it.
		table.setModel(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(350);
		table.getColumnModel().getColumn(1).setPreferredWidth(350);
	}

	/**
	 * Mostra painel indicando campos inexistentes
	 */
	private void showRemoveInvalidFieldsWarnPanel()
	{
		// The warning is added only once, and repeated calls do nothing. validate and repaint lay
		// out the panel again after it is added or removed.
		if (removeInvalidPairsWarnPanel == null)
		{
			removeInvalidPairsWarnPanel = new WarnPanel("Existem campos inválidos referentes a campos que não existem mais.", new ActionRemoveInvalidPairs());
			add(removeInvalidPairsWarnPanel, BorderLayout.NORTH);
			validate();
			repaint();
		}
	}

	/**
	 * Esconde o painel de aviso de campos inválidos
	 */
	private void hideInvalidFieldsWarnPanel()
	{
		if (removeInvalidPairsWarnPanel != null)
		{
			remove(removeInvalidPairsWarnPanel);
			removeInvalidPairsWarnPanel = null;
			validate();
			repaint();
		}
	}

	/**
	 * Recarrega os dados do input
	 */
	void refreshData()
	{
		configureTable();
	}

	/**
	 * Remove campos de entrada incoerentes
	 */
	public void removeInvalidPairs()
	{
		// The model fires a data change itself, so only the warning needs hiding here.
		model.removeInvalidPairs();
		hideInvalidFieldsWarnPanel();
	}

	/**
	 * Seleciona o par de campos fornecido
	 * @param fieldPair
	 */
	public void setSelectedFieldPair(FieldPair fieldPair)
	{
		// An index of -1 means the pair has no row, so the selection is cleared instead.
		int index = model.indexOfFieldPair(fieldPair);
		if (index >= 0)
		{
			table.getSelectionModel().setSelectionInterval(index, index);
		}
		else
		{
			table.clearSelection();
		}
	}

	private void initComponents()
	{

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
				);
	}

}
