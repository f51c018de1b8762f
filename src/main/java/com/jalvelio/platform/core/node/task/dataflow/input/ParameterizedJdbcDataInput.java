package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Esta classe permite definir uma tarefa capaz de buscar dados do banco de dados através de uma conexão JDBC ({@link JdbcConnection JdbcConnection}),
 * através de uma consulta SQL ou procedure especificada. A consulta poderá ter um comando SQL de leitura (SELECT) de um única linha ou múltiplas linhas,
 * atualização (UPDATE), inserção (INSERT) e remoção (DELETE).
 * </p>
 * <p>
 * Os campos de entrada dos dados da tarefa são usados para definir os parâmetros usados no comando SQL. Estes parâmetros são definidos entre duas chaves
 * no formato <code>{{X}}</code>, em que X é o nome de um dos campos de entrada da tarefa. Quando a tarefa é executada, este valor é substituído pelo valor
 * da variável de dados que representa este campo de entrada.
 * </p>
 * <p>
 * Uma maneira simples de retornar múltiplos registros em uma tarefa JDBC com query SQL é adicionar a seguinte instrução:
 * <code>WHERE {{SELECT_IN_PARAM}}</code> ao final da instrução SQL principal.
 * </p>
 * 
 */
public class ParameterizedJdbcDataInput extends JdbcDataInput {

	/**
	 * Identificador da propriedade do identificador da entidade de onde pegar os registros da requisição.
	 */
	public static final String PROP_ELEMENT_ID = "elementId";

	/**
	 * Identificador da propriedade do identificador do filtro da entidade de onde pegar os registros da requisição.
	 */
	public static final String PROP_ELEMENT_FILTER_ID = "elementFilterId";
	
	/**
	 * Identificador da propriedade do identificador do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	public static final String PROP_ELEMENT_FIELD_ID = "elementFieldId";
	
	/**
	 * Indica onde agrupar o conjunto de dados filtrado através de critério definido por uma expressão regular e adicionar ao filtro
	 * de segurança do metadado para a execução das operações de atualização, inserção e remoção.
	 */
	public static final String PARAM_SELECT_IN_KEYWORD = "{SELECT_IN_PARAM}";
	
	/**
	 * Identificador da entidade de onde pegar os registros da requisição.
	 */
	private String elementId;
	
	/**
	 * Identificador do filtro da entidade de onde pegar os registros da requisição.
	 */
	private String elementFilterId;

	/**
	 * Identificador do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	private String elementFieldId;
	
	/**
	 * Instância em cache da entidade de onde pegar os registros da requisição.
	 */
	private Element cachedElement;
	
	/**
	 * Instância em cache do filtro da entidade de onde pegar os registros da requisição.
	 */
	private Filter cachedElementFilter;

	/**
	 * Instância em cache do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	private ElementField cachedElementField;
	
	protected void initProperties() {
		// The element, filter and field properties are added after the inherited connection and
		// query properties.
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_ELEMENT_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return elementId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				elementId = (String) newValue;
				// Clearing the cached element makes getElement resolve the new id on its next
				// call.
				cachedElement = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getElement();
			}
		};

		prop.setName("Entidade do parâmetro");
		getProperties().add(prop);
		
		prop = new Property(PROP_ELEMENT_FILTER_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return elementFilterId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				elementFilterId = (String) newValue;
				// Clearing the cached filter makes getElementFilter look it up again on its next
				// call.
				cachedElementFilter = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getElementFilter();
			}
		};

		prop.setName("Filtro da Entidade do parâmetro");
		// Of these three properties, only the filter is marked not required.
		prop.setRequired(false);
		getProperties().add(prop);
		
		prop = new Property(PROP_ELEMENT_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return elementFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				elementFieldId = (String) newValue;
				// Clearing the cached field forces a new lookup by id.
				cachedElementField = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getElementField();
			}
		};

		prop.setName("Campo da Entidade a ser usado como parâmetro");
		getProperties().add(prop);
	}

	protected void initOptimized() {
		// All three caches are cleared before super.initOptimized, which also clears the cached
		// connection, so optimized mode starts with no resolved references.
		cachedElement = null;
		cachedElementFilter = null;
		cachedElementField = null;

		super.initOptimized();
	}
	
	/**
	 * Retorna o identificador da entidade de onde pegar os registros da requisição.
	 * 
	 * @return O identificador da entidade de onde pegar os registros da requisição.
	 */
	public String getElementId() {
		return elementId;
	}
	
	/**
	 * Define o identificador da entidade de onde pegar os registros da requisição.
	 * 
	 * @param elementToJoinId
	 *            o novo identificador da entidade de onde pegar os registros da requisição.
	 */
	protected void setElementId(String elementToJoinId) {
		getProperties().getById(PROP_ELEMENT_ID).setValue(elementToJoinId);
	}
	
	/**
	 * Define a entidade de onde pegar os registros da requisição.
	 * 
	 * @param element
	 *            Entidade de onde pegar os registros da requisição.
	 */
	public void setElement(Element element) {
		if (element != null) {
			setElementId(element.getId());
		} else {
			// A null element is stored as an empty id, never as null.
			setElementId("");
		}
	}
	
	/**
	 * Retorna a entidade de onde pegar os registros da requisição.
	 * 
	 * @return A entidade de onde pegar os registros da requisição.
	 */
	public Element getElement() {
		// In optimized mode the element is looked up once and reused; a null result is not cached.
		// The node found must be an Element, or the cast fails.
		if (isOptimized()) {
			if (cachedElement == null) {
				cachedElement = (Element) getNodeRegistry().getNode(elementId);
			}
			return cachedElement;
		} else {
			return (Element) getNodeRegistry().getNode(elementId);
		}
	}

	/**
	 * Retorna o identificador do filtro da entidade de onde pegar os registros da requisição.
	 * 
	 * @return O identificador do filtro da entidade de onde pegar os registros da requisição.
	 */
	protected String getElementFilterId() {
		return elementFilterId;
	}
	
	/**
	 * Define o identificador do filtro da entidade de onde pegar os registros da requisição.
	 * 
	 * @param elementFilterId
	 *            O novo identificador do filtro da entidade de onde pegar os registros da requisição.
	 */
	protected void setElementFilterId(String elementFilterId) {
		getProperties().getById(PROP_ELEMENT_FILTER_ID).setValue(elementFilterId);
	}

	/**
	 * Define o filtro da entidade de onde pegar os registros da requisição.
	 * 
	 * @param elementFilter
	 *            Filtro da entidade de onde pegar os registros da requisição.
	 */
	public void setElementFilter(Filter elementFilter) {
		if (elementFilter != null) {
			setElementFilterId(elementFilter.getId());
		} else {
			// A null filter is stored as an empty id.
			setElementFilterId("");
		}		
	}
	
	/**
	 * Retorna o filtro da entidade de onde pegar os registros da requisição.
	 * 
	 * @return O filtro da entidade de onde pegar os registros da requisição.
	 */
	public Filter getElementFilter() {
		if (isOptimized()) {
			if (cachedElementFilter == null) {
				// The filter is searched only among the filters of the selected element; with no
				// element it stays null.
				Element element = getElement();
					
				if (element != null) {
					cachedElementFilter = element.getFilters().getById(elementFilterId);
				}
			}
			return cachedElementFilter;
		} else {
			Element element = getElement();
			
			if (element != null) {
				return element.getFilters().getById(elementFilterId);
			} else {
				return null;
			}			
		}
	}

	/**
	 * Retorna o identificador do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 * 
	 * @return O identificador do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	protected String getElementFieldToJoinId() {
		return elementFieldId;
	}
	
	/**
	 * Define o identificador do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 * 
	 * @param elementFieldToJoinId
	 *            o novo identificador do campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	protected void setElementFieldToJoinId(String elementFieldToJoinId) {
		getProperties().getById(PROP_ELEMENT_FIELD_ID).setValue(elementFieldToJoinId);
	}
	
	/**
	 * Define o campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 * 
	 * @param elementFieldToJoin
	 *            Campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	public void setElementField(ElementField elementFieldToJoin) {
		if (elementFieldToJoin != null) {
			setElementFieldToJoinId(elementFieldToJoin.getId());
		} else {
			// A null field is stored as an empty id.
			setElementFieldToJoinId("");
		}
	}
	
	/**
	 * Retorna o campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 * 
	 * @return O campo da entidade de onde pegar o primeiro parâmetro da requisição.
	 */
	public ElementField getElementField() {
		if (isOptimized()) {
			if (cachedElementField == null) {
				// The field is looked up by id within the selected element; with no element the
				// result is null.
				Element element = getElement();
				
				if (element != null) {
					cachedElementField = element.getFieldById(elementFieldId);
				}
			}
			return cachedElementField;
		}
		else {
			Element element = getElement();
			
			if (element != null) {
				return element.getFieldById(elementFieldId);
			} else {
				return null;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public List getPossiblePropertyValues(String propertyId) {
		if (PROP_ELEMENT_ID.equals(propertyId)) {
			// Every Element node in the registry is a choice.
			return getNodeRegistry().getNodes(Element.class);
		}
		else if (PROP_ELEMENT_FILTER_ID.equals(propertyId)) {
			// Filter and field choices depend on the selected element. With none selected the list
			// is empty rather than null.
			Element element = getElement();
			if (element != null) {
				return element.getFilters();
			} else {
				return Collections.EMPTY_LIST;
			}
		}
		else if (PROP_ELEMENT_FIELD_ID.equals(propertyId)) {
			Element element = getElement();
			if (element != null) {
				return element.getFields();
			} else {
				return Collections.EMPTY_LIST;
			}
		}

		return super.getPossiblePropertyValues(propertyId);
	}
	
}
