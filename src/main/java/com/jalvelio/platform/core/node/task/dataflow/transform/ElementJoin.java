package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collections;
import java.util.List;

/**
 * Esse passo é responsável por realizar a junção entre registros de duas origens de dados: a primeira representada por
 * um passo do fluxo da tarefa e a segunda representada por um elemento da base de dados. A junção é realizada com base
 * no valor de um campo do passo de fluxo e o de um campo do elemento.
 *
 */
@ClassId(value = "ElementJoin")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ElementJoin_16x16.png",
        children = {
                @Child(classId = "BasicField", editable = false),
                @Child(classId = "ElementJoinField", editable = true)
        })
@Deprecated
public class ElementJoin extends DataStep {

    public static final String PROP_FIELD_TO_JOIN_ID = "fieldToJoinId";
    public static final String PROP_ELEMENT_ID = "elementId";
    public static final String PROP_ELEMENT_FILTER_ID = "elementFilterId";
    public static final String PROP_ELEMENT_FIELD_TO_JOIN_ID = "elementFieldToJoinId";
    private String fieldToJoinId;
    private String elementId;
    private String elementFilterId;
    private String elementFieldToJoinId;
    @ChildNode(BasicField.class)
    private BasicField elementKeyField;
    @ChildNode(ElementJoinField.class)
    private ListMap<ElementJoinField> elementJoinFields;
    // fields associados a suas respectivas propriedades
    private Field cachedFieldToJoin;
    private Element cachedElement;
    private Filter cachedElementFilter;
    private ElementField cachedElementFieldToJoin;

    @Override
    protected void initDefaultChildren() {
        super.initDefaultChildren();
        // The key field is always typed OBJECT, whatever the types of the element's fields are.
        this.elementKeyField.setFieldType(FieldType.OBJECT);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // Each reference property stores only an id. Its setter also clears the matching cached
        // object, so the next getter resolves the new id.
        prop = new Property(PROP_FIELD_TO_JOIN_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return fieldToJoinId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fieldToJoinId = (String) newValue;
                cachedFieldToJoin = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ElementJoin.this.getFieldToJoin();
            }
        };
        prop.setName(CoreBundle.getString("ElementJoin.PROP_FIELD_TO_JOIN_ID"));
        getProperties().add(prop);

        prop = new Property(PROP_ELEMENT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return elementId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                elementId = (String) newValue;
                cachedElement = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ElementJoin.this.getElement();
            }
        };
        prop.setName(CoreBundle.getString("ElementJoin.PROP_ELEMENT_ID"));
        getProperties().add(prop);

        prop = new Property(PROP_ELEMENT_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return elementFilterId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                elementFilterId = (String) newValue;
                cachedElementFilter = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ElementJoin.this.getElementFilter();
            }
        };
        prop.setName(CoreBundle.getString("ElementJoin.PROP_ELEMENT_FILTER_ID"));
        // The filter is the only optional reference here. The other three properties keep the
        // default required setting.
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_ELEMENT_FIELD_TO_JOIN_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return elementFieldToJoinId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                elementFieldToJoinId = (String) newValue;
                cachedElementFieldToJoin = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ElementJoin.this.getElementFieldToJoin();
            }
        };
        prop.setName(CoreBundle.getString("ElementJoin.PROP_ELEMENT_FIELD_TO_JOIN_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // limpa os valores em cache associados às propriedades
        this.cachedFieldToJoin = null;
        this.cachedElement = null;
        this.cachedElementFilter = null;
        this.cachedElementFieldToJoin = null;
        super.initOptimized();
    }

    /**
     * Retorna o id do campo do passo de fluxo a ser utilizado na junção.
     *
     * @return o id do campo do passo de fluxo a ser utilizado na junção.
     */
    public String getFieldToJoinId() {
        return fieldToJoinId;
    }

    /**
     * O id do campo do passo de fluxo a ser utilizado na junção.
     *
     * @param fieldToJoinId o id do campo do passo de fluxo a ser utilizado na junção.
     */
    protected void setFieldToJoinId(String fieldToJoinId) {
        // This writes through the property, not the field, so that doSetValue also clears
        // cachedFieldToJoin.
        getProperties().getById(PROP_FIELD_TO_JOIN_ID).setValue(fieldToJoinId);
    }

    /**
     * Define qual o campo do passo de fluxo será utilizado na junção.
     *
     * @param fieldToJoin O campo do passo de fluxo a ser utilizado na junção.
     */
    public void setFieldToJoin(Field fieldToJoin) {
        if (fieldToJoin != null) {
            setFieldToJoinId(fieldToJoin.getId());
        } else {
            // A null field is stored as an empty id, not as null.
            setFieldToJoinId("");
        }
    }

    /**
     * Retorna o campo do passo de fluxo a ser utilizado na junção, ou {@code null} se o campo não foi definido ou se
     * ele não foi encontrado no passo de fluxo. O campo pode não ter sido encontrado nos seguintes cenários: o passo de
     * fluxo não possui nenhuma origem de dados; id do campo não refere a nenhum campo do passo de fluxo.
     *
     * @return o campo do passo de fluxo a ser utilizado na junção, ou {@code null} se o campo não foi definido ou se ele
     * não foi encontrado no passo de fluxo.
     */
    public Field getFieldToJoin() {
        // In optimized mode the resolved field is cached. A null result is not kept, so an id that
        // does not resolve is looked up again on every call.
        if (isOptimized()) {
            if (this.cachedFieldToJoin == null) {
                this.cachedFieldToJoin = doGetFieldToJoin();
            }
            return this.cachedFieldToJoin;
        }
        return doGetFieldToJoin();
    }

    /**
     * Encapsula a lógica necessária para recuperar o campo do passo de fluxo a partir do id de acesso.
     *
     * @return o campo do passo de fluxo a partir do seu id.
     */
    private Field doGetFieldToJoin() {
        if (!getInputSteps().isEmpty()) {
            // Only the first input step is consulted. Any other input steps never supply the join
            // field.
            return getInputSteps().getFirst().getFieldById(this.fieldToJoinId);
        }
        return null;
    }

    /**
     * Retorna o id do elemento a ser utilizado na junção.
     *
     * @return id do elemento a ser utilizado na junção.
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * Define o id do elemento a ser utilizado na junção..
     *
     * @param elementToJoinId id do elemento a ser utilizado na junção.
     */
    protected void setElementId(String elementToJoinId) {
        // Like the other id setters, this goes through the property so that the cached element is
        // cleared too.
        getProperties().getById(PROP_ELEMENT_ID).setValue(elementToJoinId);
    }

    /**
     * Define o elemento a ser utilizado na junção.
     *
     * @param element o elemento a ser utilizado na junção.
     */
    public void setElement(Element element) {
        if (element != null) {
            setElementId(element.getId());
        } else {
            setElementId("");
        }
    }

    /**
     * Retorna o elemento a ser utilizado na junção, ou {@code null} se o elemento não foi definido ou se ele não foi
     * encontrado. O elemento pode não ter sido encontrado nos seguintes cenários: o passo de fluxo não está utilizando
     * NodeRegistry; id do elemento não refere a nenhum elemento registrado.
     *
     * @return o elemento a ser utilizado na junção, ou {@code null} se o elemento não foi definido ou se ele não foi
     * encontrado.
     */
    public Element getElement() {
        if (isOptimized()) {
            if (this.cachedElement == null) {
                // The registry result is cast to Element, so the id must name an Element node.
                this.cachedElement = (Element) getNodeRegistry().getNode(this.elementId);
            }
            return this.cachedElement;
        }
        // Without a node registry the element cannot be resolved, and null is returned.
        if (getNodeRegistry() != null) {
            return (Element) getNodeRegistry().getNode(this.elementId);
        }
        return null;
    }

    protected String getElementFilterId() {
        return elementFilterId;
    }

    /**
     * Define o id do filtro que será utilizado no elemento.
     *
     * @param elementFilterId id do filtro a ser utilizado no elemento.
     */
    protected void setElementFilterId(String elementFilterId) {
        getProperties().getById(PROP_ELEMENT_FILTER_ID).setValue(elementFilterId);
    }

    /**
     * Define qual o filtro será utilizado no elemento.
     *
     * @param elementFilter filtro a ser utilizado no elemento.
     */
    public void setElementFilter(Filter elementFilter) {
        if (elementFilter != null) {
            setElementFilterId(elementFilter.getId());
        } else {
            setElementFilterId("");
        }
    }

    /**
     * Retorna o filtro utilizado no elemento, ou {@code null} se o filtro não foi definido ou se ele não foi
     * encontrado no elemento. O filtro pode não ter sido encontrado nos seguintes cenários: o elemento não foi
     * encontrado; o id do filtro não refere a nenhum filtro definido no elemento.
     *
     * @return o filtro utilizado no elemento, ou {@code null} se o filtro não foi definido ou se ele não foi encontrado
     * no elemento.
     */
    public Filter getElementFilter() {
        if (isOptimized()) {
            if (this.cachedElementFilter == null) {
                // The filter is looked up inside the resolved element, so it stays null whenever
                // the element does not resolve.
                Element element = getElement();
                if (element != null) {
                    this.cachedElementFilter = element.getFilters().getById(this.elementFilterId);
                }
            }
            return this.cachedElementFilter;
        }
        Element element = getElement();
        if (element != null) {
            return element.getFilters().getById(this.elementFilterId);
        }
        return null;
    }

    protected String getElementFieldToJoinId() {
        return elementFieldToJoinId;
    }

    /**
     * Define o id do campo do elemento a ser utilizado na junção.
     *
     * @param elementFieldToJoinId o id do campo do elemento a ser utilizado na junção.
     */
    protected void setElementFieldToJoinId(String elementFieldToJoinId) {
        getProperties().getById(PROP_ELEMENT_FIELD_TO_JOIN_ID).setValue(elementFieldToJoinId);
    }

    /**
     * Define qual o campo do elemento será utilizado na junção.
     *
     * @param elementFieldToJoin o campo do elemento a ser utilizado na junção.
     */
    public void setElementFieldToJoin(ElementField elementFieldToJoin) {
        if (elementFieldToJoin != null) {
            setElementFieldToJoinId(elementFieldToJoin.getId());
        } else {
            setElementFieldToJoinId("");
        }
    }

    /**
     * Retorna o campo do elemento a ser utilizado na junção, ou {@code null} se o campo não foi definido ou se ele não
     * foi encontrado no elemento. O campo pode não ter sido encontrado nos seguintes cenários: o elemento não foi
     * encontrado; o id do campo não refere a nenhum campo definido no elemento.
     *
     * @return o campo do elemento a ser utilizado na junção, ou {@code null} se o campo não foi definido ou se ele não
     * foi encontrado no elemento.
     */
    public ElementField getElementFieldToJoin() {
        if (isOptimized()) {
            if (this.cachedElementFieldToJoin == null) {
                Element element = getElement();
                if (element != null) {
                    // The element field is also looked up inside the resolved element, so it is
                    // null whenever the element does not resolve.
                    this.cachedElementFieldToJoin = element.getFieldById(this.elementFieldToJoinId);
                }
            }
            return this.cachedElementFieldToJoin;
        }
        Element element = getElement();
        if (element != null) {
            return element.getFieldById(this.elementFieldToJoinId);
        }
        return null;
    }

    @Override
    protected ListMap<Field> doGetFields() {
        // Without an input step the output has no fields at all, not even the key field or the
        // join fields.
        if (!getInputSteps().isEmpty()) {
            // adiciona todos os campos do passo de fluxo
            ListMap<Field> fields = new ArrayListMap<>(getInputSteps().getFirst().getFields());
            // inclui o campo chave do elemento
            fields.add(this.elementKeyField);
            // adiciona todos os campos do elemento
            fields.addAll(this.elementJoinFields);

            // The fields come in this order: all input step fields, then the element key field,
            // then the join fields in list order. Example: an input step with 3 fields and 2 join
            // fields gives 6 fields, with the key field at position 4.
            return fields;
        }
        return ListMaps.emptyListMap();
    }

    @Override
    public Field getFieldById(String fieldId) {
        // Without an input step this returns null, even for the key field or a join field id.
        if (!getInputSteps().isEmpty()) {

            // verifica se o id refere ao campo chave do elemento
            if (this.elementKeyField.getId().equals(fieldId)) {
                // Lookup order is the key field, then the join fields, then the input step. An id
                // that also belongs to an input field resolves to this step's own field.
                return this.elementKeyField;
            }

            // procura pelo field com ids referindo ao campo do elemento
            Field field = this.elementJoinFields.getById(fieldId);
            if (field != null) {
                return field;
            }

            // procura pelo field do passo de entrada
            return getInputSteps().getFirst().getFieldById(fieldId);
        }
        return null;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_FIELD_TO_JOIN_ID.equals(propertyId)) {
            if (!getInputSteps().isEmpty()) {
                // The candidates for the join field are the fields of the first input step only.
                return getInputSteps().getFirst().getFields();
            }
            return ListMaps.EMPTY_LIST_MAP;
        }
        if (PROP_ELEMENT_ID.equals(propertyId)) {
            // Only Entity nodes are offered as elements.
            return getNodeRegistry().getNodes(Entity.class);
        }
        if (PROP_ELEMENT_FILTER_ID.equals(propertyId)) {
            Element element = getElement();
            // Filter and element field candidates both depend on the resolved element, and are
            // empty when it is not found.
            if (element != null) {
                return element.getFilters();
            }
            return Collections.EMPTY_LIST;
        }
        if (PROP_ELEMENT_FIELD_TO_JOIN_ID.equals(propertyId)) {
            Element element = getElement();
            if (element != null) {
                return element.getFields();
            }
            return Collections.EMPTY_LIST;
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Retorna o campo chave utilizado no elemento.
     *
     * @return o campo chave utilizado no elemento.
     */
    public BasicField getElementKeyField() {
        return this.elementKeyField;
    }

    /**
     * Retorna a lista de campos do elemento que serão utilizados no resultado do passo de junção.
     *
     * @return a lista de campos do elemento que serão utilizados no resultado do passo de junção.
     */
    public ListMap<ElementJoinField> getElementJoinFields() {
        return this.elementJoinFields;
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        // Every BasicField child, including the element key field, gets an extra "name" property.
        if (childNode instanceof BasicField) {

            Property keyFieldNameProperty = new Property("name", PropertyType.TEXT) {

                @Override
                protected Object doGetValue() {
                    // The name always mirrors the current element's name. It is an empty string
                    // when no element resolves.
                    Element element = ElementJoin.this.getElement();
                    if (element != null) {
                        return element.getName();
                    }
                    return "";
                }

                @Override
                protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                }
            };
            // The name cannot be changed: doSetValue ignores writes and the property is flagged
            // read-only.
            keyFieldNameProperty.setReadOnly(true);
            keyFieldNameProperty.setName(CoreBundle.getString("ElementJoin.keyFieldNameProperty.NAME"));
            childNode.getProperties().add(keyFieldNameProperty);

            return childNode;
        }
        return super.upgradeChildNode(childNode);
    }
}
