package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Attribute;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;

/**
 * Implementação básica de um {@link ElementData} que proporciona, entre outros,
 * as seguintes facilidades:
 * <ul> 
 * <li>Cacheamento de informações disponíveis.</li>
 * </ul> 
 * </p>
 */
public abstract class AbstractElementData implements ElementData {

    private boolean closed = false;
    private Element element;
    private String baseId; 
    
    private HashMap<LinkField, ElementData> availableChildrenMap;
    
    private EnumMap<Element.FieldScope, ListMap<ElementField>> 
            availableFieldsByScope;

    private EnumMap<Element.FieldScope, ListMap<ElementField>> 
            availableKeyFieldsByScope;
    
    
    public AbstractElementData(Element element) {
        super();
        this.element = element;
        this.availableChildrenMap = null;
        this.baseId = "";
        // Both caches start empty and are keyed by scope. The children map stays null until it is
        // first requested.
        this.availableFieldsByScope = new EnumMap<Element.FieldScope, 
                ListMap<ElementField>>(Element.FieldScope.class);
        this.availableKeyFieldsByScope = new EnumMap<Element.FieldScope, 
                ListMap<ElementField>>(Element.FieldScope.class);
    }

    /**
     * Retorna um Map onde as chaves são os escopos ({@link Element.FieldScope}) 
     * e os valores são ListMap de {@link ElementField} disponíveis para cada 
     * escopo.
     */
    protected EnumMap<Element.FieldScope, ListMap<ElementField>> 
            getAvailableFieldsByScope() {

        return availableFieldsByScope;
    }    

    protected EnumMap<Element.FieldScope, ListMap<ElementField>> 
            getAvailableKeyFieldsByScope() {

        return availableKeyFieldsByScope;
    }   
    
    @Override
    public boolean isClosed() {

        return this.closed;
    }

    protected void setClosed(boolean closed) {

        this.closed = closed;
    }

    /**
     * Lança uma exceção {@link IllegalStateException} com uma mensagem 
     * padrão caso o conjunto de dados esteja fechado.
     * @throws IllegalStateException caso o conjunto de dados esteja fechado.
     */
    protected void checkClosed() throws IllegalStateException {
        
        if (this.closed) {
            throw new IllegalStateException("The data set is closed.");
        }
    }
    
    /**
     * Marca a fonte de dados como fechada.
     */
    @Override
    public void close() {
        // Closing a second time does nothing. After close the caches are null, so methods that
        // call checkClosed throw IllegalStateException instead of using them.
        if (! closed) {
            this.closed = true;
            
            // Facilita a garbage collection.
            this.element = null;
            this.availableChildrenMap = null;
            this.baseId = null;
            this.availableFieldsByScope = null;
            this.availableKeyFieldsByScope = null;
        }
    }

    protected void clearAvailableInfoCache() {
        
        // This must run first because the scope maps are null after close. The maps are cleared in
        // place rather than replaced.
        checkClosed();
        this.availableChildrenMap = null;
        this.availableFieldsByScope.clear();
        this.availableKeyFieldsByScope.clear();
    }
    
    /** 
     * Retorna o elemento (tipo) dos dados agrupados.
     */
    @Override
    public Element getElement() {
        return this.element;
    }

    /**
     * Define o valor do id do campo "mestre" que liga a um elemento, no 
     * caso de ser um filho. Define também a "base ID", que é o trecho
     * inicial do id de todos os campos de valor deste conjunto de dados.
     * 
     * Por exemplo, no caso de ser um elemento 'q' filho de um mestre, 
     * que está associado ao elemento 'f_a' através do link 'j1', 
     * o "base ID" deve ser 'j1', indicando que os campos de valor vieram
     * do link 'j1'. Assim, o id do campo de valor 'num' ficaria 'j1.num'. 
     */
    protected void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    /**
     * Retorna o "base id".
     */
    protected String getBaseId() {
        return this.baseId;
    }
    
    protected String getBaseFieldId() {
        // An empty base ID marks a root, so field IDs keep no prefix. Otherwise base "j1" gives
        // "j1.", and a field "num" becomes "j1.num".
        if (getBaseId().equals("")) {
            return "";
        } else {
            return getBaseId() + ".";
        }
    }

    /**
     * {@inheritDoc}
     * Caso já tenha sido disponibilizado uma vez, recupera de cache.
     */
    @Override
    public Collection<ElementData> getAvailableChildElementDatas() {
        checkClosed();
        return getAvailableChildrenMap().values();
    }

    @Override
    public ElementData getNewChildElementData(LinkField linkField) {
        
        AbstractElementData childElementData = 
                newChildInstance(linkField.getLinkedElement());
        
        // Prefixes chain from parent to child. With base "j1" and link "k", the child's base
        // becomes "j1.k". At the root, where the base is empty, it is just "k".
        childElementData.setBaseId(getBaseFieldId() + linkField.getId());
        
        return childElementData;
    }
    
    /**
     * Retorna um map de conjuntos ElementData com os filhos (elementos 
     * relacionados) disponíveis através dos links da raiz.
     * 
     * Um filho está disponível caso, entre as suas chaves não definidas,
     * não exista nenhum atributo de valor.
     * 
     * Os valores das chaves são atualizados de acordo com os campos do
     * elemento mestre disponíveis nesta estrutura de dados.
     * 
     * @return Map com <code>ElementData</code> associados
     * através de links da raiz, onde a chave é o <code>Link</code>.
     */
    protected HashMap<LinkField, ElementData> getAvailableChildrenMap() {
        
        // The map is built once and kept until clearAvailableInfoCache or close sets it back to
        // null. Later calls return the same map instance.
        if (this.availableChildrenMap == null) {
            
            this.availableChildrenMap = new HashMap<LinkField, ElementData>();
            
            Collection<ElementField> linkCollection = 
                    getElement().getFields(Element.FieldScope.ROOT_LINK);
            
            for (ElementField field : linkCollection) {
                
                LinkField linkField = (LinkField) field;
                
                // Verifica se o filho está disponível.
                ElementData childElementData = getNewChildElementData(linkField);
                
                ListMap<ElementField> allKeyFields = 
                        ElementFieldUtil.getKeyFields(
                            linkField
                            .getLinkedElement()
                            .getFields(Element.FieldScope.ALL, Attribute.class));
                
                // This is a separate list, so entries can be removed from it while the loops below
                // still walk every key field in allKeyFields.
                ListMap<ElementField> nonDefinedKeyFields = 
                        new ArrayListMap<ElementField>(allKeyFields);
                
                for (ElementField keyField : allKeyFields) {
                    
                    if (childElementData.hasFieldValue(keyField)) {

                        // Tira o campo definido da lista de não definidos.
                        nonDefinedKeyFields.remove(keyField);
                        
                        // Se for Link, elimina também os seus descendentes
                        // da lista de não definidos.
                        if (! (keyField instanceof LinkField)) {
                            // A defined key that is not a link has no descendants to clear.
                            continue;
                        }
                        
                        // Elimina todos os que são descendentes.
                        
                        for (ElementField descendantKeyField : allKeyFields) {
                            if (NodeUtil.isDescendant(keyField, descendantKeyField)) {
                                nonDefinedKeyFields.remove(descendantKeyField);
                            }
                        }
                    }
                }
                
                // Garantir que não existem atributos 'value', pois aí o filho não é único.
                boolean hasValueAttribute = false;

                // Only ValueAttribute keys block availability. Undefined keys of other kinds leave
                // the child available. With no key fields at all, this loop does nothing and the
                // child is always added.
                for (ElementField possibleValueAttributeField : nonDefinedKeyFields) {

                    if (possibleValueAttributeField instanceof ValueAttribute) {

                        hasValueAttribute = true;
                        break;
                    }
                }
                
                if (! hasValueAttribute) {
                    
                    // Em tese o filho está disponível.
                    childElementData.setKeyValue(getFieldValue(linkField));
                    
                    this.availableChildrenMap.put(linkField, childElementData);
                }
            }
        }
        return availableChildrenMap;
    }

    @Override
    public ListMap<ElementField> getAvailableFields() {

        return getAvailableFields(Element.FieldScope.ALL);
    }

    @Override
    public ListMap<ElementField> getAvailableFields(Element.FieldScope scope) {
        
        checkClosed();
        
        ListMap<ElementField> availableFields = null;

        // Verifica se já existe informação disponível.
        availableFields = this.availableFieldsByScope.get(scope);
        
        // Results are cached per scope. A field that gains a value later is not reflected here
        // until clearAvailableInfoCache runs.
        if (availableFields == null) {
        
            availableFields = new ArrayListMap<ElementField>();
            
            for (ElementField field : this.element.getFields(scope)) {
                
                if (hasFieldValue(field)) {
                    availableFields.add(field);
                }
            }
            
            // The list is made read-only because the same instance is returned to every caller for
            // this scope.
            availableFields = ListMaps.unmodifiableListMap(availableFields);
            
            this.availableFieldsByScope.put(scope, availableFields);
        }
        
        return availableFields;
    }
    
    @Override
    public ListMap<ElementField> getAvailableKeyFields() {
        
        return getAvailableKeyFields(Element.FieldScope.ALL);
    }
    
    @Override
    public ListMap<ElementField> getAvailableKeyFields(Element.FieldScope scope) {
    
        checkClosed();
        
        ListMap<ElementField> availableKeyFields = null;
        
        // Verifica se já existe informação disponível.
        availableKeyFields = this.availableKeyFieldsByScope.get(scope);
        
        if (availableKeyFields == null) {
            
            // This list is derived from the available fields of the same scope, which fills that
            // cache too if it is empty. clearAvailableInfoCache drops both caches together, so
            // they stay consistent.
            availableKeyFields = ElementFieldUtil.getKeyFields(
                    getAvailableFields(scope));
        
            availableKeyFields = ListMaps.unmodifiableListMap(availableKeyFields);
            this.availableKeyFieldsByScope.put(scope, availableKeyFields);
        }
        
        return availableKeyFields;
    }

    /**
     * Cria uma instância como filha (subordinada) desta instância
     * (que, por conseguinte, se torna mestre).
     */
    protected abstract AbstractElementData newChildInstance(Element element) 
            throws UnsupportedOperationException; 
}
