package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.HashMap;
import java.util.Map;

/**
 * Mediador dos detalhes do componente de entrada de dados do repositório.
 * 
 */
class ElementDataInputDetailsMediator
{

	/**
	 * Entrada de dados a ser editada.
	 */
	private final ElementDataInput elementDataInput;

	/**
	 * Mantem uma lista ordenada cada campo de input alinhado a um campo
	 * candidato do repositório de destino
	 */
	private ListMap<InputFieldCandidate> inputFieldCandidates;

	/**
	 * Quando ha campos inválidos no destino, mantem a referencia
	 * para eles
	 */
	private ListMap<InputField> invalidInputFields;

	/**
	 * Quando ha campos válidos, mas ordenados incorretamente, 
	 * mantem a referencia para eles na forma ordenada
	 */
	private ListMap<InputField> orderedValidInputFields;

	/**
	 * Indica se lista de campos de entrada está fora de ordem.
	 */
	private boolean fieldsOrderChanged;

	/**
	 * Contexto de modelo.
	 */
	private final ModelContext modelContext;

	/**
	 * Painel que exibe a lista de campos de entrada e destino, de onde
	 * estes podem ser adicionados.
	 */
	private final ElementInputFieldsPanel inputFieldsPanel;

	/**
	 * Painel para seleção dos campos de registro em função da data de modificação.
	 */
	private final FilteredByModificationDatePanel filteredByModificationDatePanel;

	/**
	 * Painel para pré-visualizar os dados para testes.
	 */
	private final ElementPreviewPanel previewPanel;

	/**
	 * Painel para configuração dos campos de pesquisa
	 */
	private final ElementDataSearchConfigurationPanel searchConfigurationPanel;

	/**
	 * Listener que reinicia os campos de entrada quando o elemento de origem é alterado.
	 */
	private NodeListener elementInputListener;

	/**
	 * Construtor padrão.
	 */
	public ElementDataInputDetailsMediator(ElementDataInput elementDataInput,
			ModelContext modelContext,
			ElementInputFieldsPanel inputFieldsPanel,
			FilteredByModificationDatePanel filteredByModificationDatePanel,
			ElementPreviewPanel previewPanel,
			ElementDataSearchConfigurationPanel searchConfigurationPanel)
	{
		this.elementDataInput = elementDataInput;
		this.modelContext = modelContext;
		this.inputFieldsPanel = inputFieldsPanel;
		this.filteredByModificationDatePanel = filteredByModificationDatePanel;
		this.previewPanel = previewPanel;
		this.searchConfigurationPanel = searchConfigurationPanel;
	}

	/**
	 * Inicializa os painéis que este mediador controla.
	 */
	public void init()
	{
		// The field lists must be built before the panels get this mediator and refresh, because
		// the panels read the candidate list during refresh.
		initFields();

		elementInputListener = new NodeListener()
		{
			@Override
			public void changed(NodeEvent e)
			{
				// Only a change of the source element resets the fields. Other property changes on
				// the data input are ignored.
				if (e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED && e.getPropertyEvent().getProperty().getId().equals("sourceElementId"))
				{

					if (searchConfigurationPanel != null)
					{
						searchConfigurationPanel.refreshData();
					}

					// The stored input fields are cleared before initFields, so the rebuild finds
					// no matches and no invalid fields. Every candidate then comes from the new
					// source element.
					elementDataInput.getInputFields().clear();
					initFields();

					// Key fields of the new source are added automatically, except OBJECT fields.
					// They are added in source-field order, so the order warning stays off.
					for (InputFieldCandidate inputFieldCandidate : inputFieldCandidates)
					{
						ElementField sourceField = inputFieldCandidate.getSourceField();

						if (sourceField.isKey() && sourceField.getFieldType() != FieldType.OBJECT)
						{
							ElementInputField inputField = elementDataInput.getNewInputField(sourceField);
							elementDataInput.getInputFields().add(inputField);
							inputFieldCandidate.setInputFieldId(inputField.getId());
						}

					}
					// Panels are refreshed only after the input fields have been rebuilt, so they
					// show the new source's fields.
					inputFieldsPanel.refreshData();
					previewPanel.clearData();
					filteredByModificationDatePanel.refreshData();
				}

			}

		};
		// The listener stays on the data input until end() removes it.
		elementDataInput.addNodeListener(elementInputListener);

		inputFieldsPanel.setMediator(this);
		inputFieldsPanel.refreshData();

		filteredByModificationDatePanel.setMediator(this);
		filteredByModificationDatePanel.refreshData();

		previewPanel.setMediator(this);
		previewPanel.clearData();
	}

	/**
	 * Configura a lista de campos de entrada e lista candidata de campos de destino.
	 */
	private void initFields()
	{
		// Both warnings are hidden first. With no source element they stay hidden and all three
		// lists stay empty.
		inputFieldsPanel.setRemoveInvalidFieldsWarnPanelVisible(false);
		inputFieldsPanel.setFixFieldsOrderWarnPanelVisible(false);

		// New lists are created on every call. A list obtained earlier from
		// getInputFieldCandidates no longer reflects the current state.
		inputFieldCandidates = new ArrayListMap<InputFieldCandidate>();
		orderedValidInputFields = new ArrayListMap<InputField>();
		invalidInputFields = new ArrayListMap<InputField>();

		Element sourceElement = elementDataInput.getSourceElement();
		if (sourceElement != null)
		{
			// Mapeamento para recuperar um input field a partir do id do campo de origem
			Map<String, ElementInputField> inputFieldsBySourceFieldId = new HashMap<String, ElementInputField>();

			// Every input field is cast to ElementInputField. If two fields share a source field
			// id, the later one overwrites the earlier in the map.
			for (InputField inputField : elementDataInput.getInputFields())
			{
				ElementInputField elementInputField = (ElementInputField) inputField;
				Field sourceField = elementInputField.getSourceField();
				if (sourceField != null)
				{
					inputFieldsBySourceFieldId.put(sourceField.getId(), elementInputField);
				}
			}

			ListMap<ElementField> sourceFields = sourceElement.getFields();
			// Candidates and orderedValidInputFields follow the source element's field order,
			// which is the reference order for the order check.
			for (ElementField sourceField : sourceFields)
			{
				InputFieldCandidate inputFieldCandidate = new InputFieldCandidate(sourceField);
				ElementInputField inputField = inputFieldsBySourceFieldId.get(sourceField.getId());

				if (inputField != null)
				{
					inputFieldCandidate.setInputFieldId(inputField.getId());
					orderedValidInputFields.add(inputField);
				}

				inputFieldCandidates.add(inputFieldCandidate);
			}

			// An input field whose source field id matches no candidate gets an extra candidate
			// keyed by its own id. It is also recorded as invalid.
			for (InputField inputField : elementDataInput.getInputFields())
			{
				ElementInputField elementInputField = (ElementInputField) inputField;
				if (!inputFieldCandidates.containsId(elementInputField.getSourceFieldId()))
				{
					InputFieldCandidate inputFieldCandidate = new InputFieldCandidate(inputField.getId());
					inputFieldCandidate.setInputFieldId(inputField.getId());
					inputFieldCandidates.add(inputFieldCandidate);
					invalidInputFields.add(inputField);
				}
			}

			if (!invalidInputFields.isEmpty())
			{
				inputFieldsPanel.setRemoveInvalidFieldsWarnPanelVisible(true);
			}

			// detecta está fora de ordem, pois como restrição, notifica ao usuário ao invés de
			// reordenar automatico

			ListMap<InputField> validInputFields = new ArrayListMap<InputField>();

			// These are the valid fields in their stored order. Example: source fields A, B, C
			// with inputs C, A gives [C, A] against [A, C], so the order warning is shown.
			for (InputField inputField : elementDataInput.getInputFields())
			{
				ElementInputField elementInputField = (ElementInputField) inputField;
				if (sourceFields.containsId(elementInputField.getSourceFieldId()))
				{
					validInputFields.add(inputField);
				}
			}

			// Two inputs pointing at one source field also make the lists differ, because
			// orderedValidInputFields keeps only one input per source field.
			fieldsOrderChanged = !ListMaps.areListsEqual(validInputFields, orderedValidInputFields);
			if (fieldsOrderChanged)
			{
				inputFieldsPanel.setFixFieldsOrderWarnPanelVisible(true);
			}
		}
	}

	/**
	 * Remove todos os recursos utilizados.
	 */
	public void end()
	{
		// Must be called before this mediator is dropped, or the listener keeps reacting to source
		// changes.
		elementDataInput.removeNodeListener(elementInputListener);
	}

	/**
	 * Retorna o nó de entrada de dados sendo editado.
	 * @return o nó de entrada de dados sendo editado.
	 */
	public ElementDataInput getElementDataInput()
	{
		return elementDataInput;
	}

	/**
	 * Retorna a lista candidata de campos de destino.
	 * @return a lista candidata de campos de destino.
	 */
	public ListMap<InputFieldCandidate> getInputFieldCandidates()
	{
		return inputFieldCandidates;
	}

	/**
	 * Retorna o contexto de modelo.
	 * @return o contexto de modelo.
	 */
	public ModelContext getModelContext()
	{
		return modelContext;
	}

	/**
	 * Remover da lista os itens cujo campo já não são mais válidos
	 */
	public void removeInvalidFields()
	{
		// initFields recomputes the lists and warnings from the reduced field list.
		elementDataInput.getInputFields().removeAll(invalidInputFields);
		initFields();
		inputFieldsPanel.refreshData();
	}

	public void fixInputFieldsOrder()
	{
		// The stored list is replaced with source-ordered valid fields only. Invalid fields, and
		// extra inputs that share a source field, are discarded too.
		elementDataInput.getInputFields().clear();
		elementDataInput.getInputFields().addAll(orderedValidInputFields);
		initFields();
		inputFieldsPanel.refreshData();
	}

	public boolean hasInvalidFields()
	{
		// This reflects the warning visibility that initFields sets from invalidInputFields.
		return inputFieldsPanel.isRemoveInvalidFieldsWarnPanelVisible();
	}

}
