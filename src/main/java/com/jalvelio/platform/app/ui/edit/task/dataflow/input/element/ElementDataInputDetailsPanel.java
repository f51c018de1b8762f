package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataSearch;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;

import javax.swing.JSplitPane;

/**
 * Painel para edição de detalhes da entrada de dados.
 * 
 */
public class ElementDataInputDetailsPanel extends DefaultDataStepDetailsPanel<ElementDataInput>
{

	/**
	 * Mediador para a configuração deste step
	 */
	private ElementDataInputDetailsMediator mediator = null;

	/**
	 * Painel que exibe a lista de campos de entrada e destino, de onde
	 * estes podem ser adicionados.
	 */
	private final ElementInputFieldsPanel inputFieldsPanel = new ElementInputFieldsPanel();

	/**
	 * Painel para seleção dos campos de registro em função da data de modificação.
	 */
	private final FilteredByModificationDatePanel filteredByModificationDatePanel;

	/**
	 * Painel para pré-visualizar os dados para testes.
	 */
	private final ElementPreviewPanel previewPanel=new ElementPreviewPanel();

	/**
	 * Configuração da pesquisa de entrada,
	 *  válida apenas para inputs do tipo ElementDataSearch
	 */
	private ElementDataSearchConfigurationPanel searchConfigurationPanel;

	/**
	 * Separa a designação dos campos do painel de preview de dados
	 */
	private final JSplitPane inputFieldsSplitPane = GuiBuilder.createSplitPane(JSplitPane.VERTICAL_SPLIT);

	/**
	 * Construtor padrão.
	 */
	public ElementDataInputDetailsPanel()
	{
		inputFieldsSplitPane.setOneTouchExpandable(true);
		inputFieldsSplitPane.setTopComponent(inputFieldsPanel);
		inputFieldsSplitPane.setBottomComponent(previewPanel);

		addTab("Campos de Entrada", inputFieldsSplitPane);

		// Filtro para captura por uma data de modificação
		filteredByModificationDatePanel = new FilteredByModificationDatePanel();
		addTab("Filtro por Data de Atualização", filteredByModificationDatePanel);
	}

	/**
	 * Define o nó de entrada cujos detalhes serão editados.
	 * @param node o nó de entrada cujos detalhes serão editados.
	 */
	@Override
	public void setNode(ElementDataInput node)
	{
		// The previous mediator is ended below, so its listener on the old node is removed before
		// a new one is attached.
		super.setNode(node);

		if (mediator != null)
		{
			mediator.end();
		}


		// The search tab is created once, only for an ElementDataSearch node. It is inserted at
		// index 1, after the input fields tab.
		if(node instanceof ElementDataSearch)
		{
			if(searchConfigurationPanel==null)
			{
				searchConfigurationPanel=new ElementDataSearchConfigurationPanel();
				insertTab("Configuração da Pesquisa",searchConfigurationPanel,1);
			}
			searchConfigurationPanel.setElementDataInput( (ElementDataSearch) node);
		}

		// searchConfigurationPanel may still be null here. The mediator checks for null before
		// using it.
		mediator = new ElementDataInputDetailsMediator(node, getModelContext(), inputFieldsPanel, filteredByModificationDatePanel,previewPanel,searchConfigurationPanel);
		mediator.init();

		// The divider is placed after init so it applies to panels already filled with data.
		inputFieldsSplitPane.setDividerLocation(AppUiConstants.DEFAULT_VERTICAL_DIVIDER_LOCATION);
	}

	@Override
	public void selectChildNode(Node childNode, String propertyId)
	{
		if (childNode instanceof InputField)
		{
			setSelectedTab(inputFieldsSplitPane);
			InputField inputField = (InputField) childNode;
			inputFieldsPanel.selectInputField(inputField);
		}
		else if (childNode instanceof FieldPair)
		{
			// This relies on setNode having created the search panel for an ElementDataSearch
			// node.
			setSelectedTab(searchConfigurationPanel);
			searchConfigurationPanel.setSelectedFieldPair((FieldPair)childNode);
		}
		else
		{
			super.selectChildNode(childNode, propertyId);
		}
	}

	@Override
	public void prepare()
	{
		super.prepare();

		// The search panel is reloaded on prepare so the previous step's fields are current.
		if(searchConfigurationPanel!=null)
		{
			searchConfigurationPanel.refreshData();
		}
	}
}
