package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementação básica de um {@link ElementDataSet} que proporciona, entre outros,
 * as seguintes facilidades:
 * <ul> 
 * <li>Cacheamento de informações disponíveis.</li>
 * <li>Filtragem de registros.</li>
 * <li>Avaliação e disponibilização de campos disponíveis.</li>
 * </ul> 
 * </p>
 */
public abstract class AbstractElementDataSet extends AbstractElementData 
        implements ElementDataSet {

    /** Filtros do conjunto de dados (visões). */
    private ListMap<Filter> filters;
    
    /** Gerenciadores de filtros, na mesma ordem que os filtros. */
    private List<FilterManager> filterManagers;

    /** Indica se a navegação está antes do primeiro registro. */
    private boolean beforeFirst;
    
    /**
     * Filters stay null here, which gives the same result as passing a null filter list.
     */
    public AbstractElementDataSet(Element element) {
        super(element);
        this.filterManagers = null;
        this.beforeFirst = true;
    }
    
    public AbstractElementDataSet(Element element, Filter filter) {
        // A null filter is passed on as null, which makes the set unfiltered. Any other filter is
        // wrapped as a one-element list.
        this(element, 
                filter == null ? 
                        null : 
                        ListMaps.singletonListMap(filter));
    }

    public AbstractElementDataSet(Element element, ListMap<Filter> filters) {
        
        super(element);
        
        // A null list leaves filters and filterManagers null, so evaluateFilters accepts every
        // record. An empty list gives an empty manager list. evaluateFilters still returns true,
        // and isFiltered returns false.
        if (filters != null) {

            // Cria cópia privativa da lista de filtros.
            this.filters = ListMaps.unmodifiableListMap(
                    new ArrayListMap<Filter>(filters));
            
            this.filterManagers = new ArrayList<FilterManager>();
        	
            // Managers are built one per filter, in the order of the given list, so each manager
            // lines up with the filter at the same position.
            for (Filter filter : filters) {
                this.filterManagers.add(
                        (FilterManager) ManagerFactory.newInstance(filter));
            }
            
        } else {
        	
            this.filterManagers = null;
        }
        
        this.beforeFirst = true;
    }
    
    /**
     * Verifica se o conjunto de dados está antes do primeiro registro
     * (seu valor inicial).
     * @return Caso esteja antes do primeiro registro, retorna <b>true</b>,
     *         senão, <b>false</b>.
     */
    @Override
    public boolean isBeforeFirst() {
        return this.beforeFirst;
    }

    /**
     * Define se o conjunto de dados está antes do primeiro registro
     * (seu valor inicial).
     */
    protected void setBeforeFirst(boolean beforeFirst) {
        this.beforeFirst = beforeFirst;
    }
    
    /**
     * Lança uma exceção {@link IllegalStateException} com uma mensagem 
     * padrão, caso o conjunto de dados esteja antes do primeiro registro.
     * @throws IllegalStateException caso o conjunto de dados esteja antes do primeiro registro.
     */
    protected void checkBeforeFirst() throws IllegalStateException {
        
        // beforeFirst starts true in every constructor, so record access fails here until the
        // cursor has moved.
        if (this.beforeFirst) {
            throw new IllegalStateException(
                    "The data set is before the first data. " +
                    "Call next() to move it to the first data.");
        }
    }

    /**
     * Retorna os <code>Filter</code>s do conjunto de dados, caso exista algum.
     * @return Caso exista <code>Filter</code>, um <code>ListMap</code>
     *         com os <code>Filter</code>s, senão, <b>null</b>.
     */
    @Override
    public ListMap<Filter> getFilters() {

        return this.filters;
    }

    /**
     * Avalia os filtros em relação ao registro corrente.
     * 
     * @return Retorna <b>true</b> se não existe nenhum <code>FilterManager</code> 
     *         registrado nos registros do conjunto de dados ou se todos os
     *         <code>FilterManager</code>s retornaram verdadeiro na avaliação,
     *         senão, retorna <b>false</b>.
     */
    protected boolean evaluateFilters() {
        
        return evaluateFilters(this);
    }
    	
    /**
     * Avalia os filtros em relação ao <code>data</code> informado.
     * @param data Dados utilizados na avaliação.
     * 
     * @return Retorna <b>true</b> se não existe nenhum <code>FilterManager</code> 
     *         registrado nos registros do conjunto de dados ou se todos os
     *         <code>FilterManager</code>s retornaram verdadeiro na avaliação,
     *         senão, retorna <b>false</b>.
     */
    protected boolean evaluateFilters(ElementData data) {
        
        if (this.filterManagers == null) {
            
        	return true;
        	
        } else {
        	
            // Filters are combined with AND in list order. Evaluation stops at the first false, so
            // later managers are not evaluated for that record.
            for (FilterManager filterManager : this.filterManagers) {
            	
            	try {
	                if (! filterManager.evaluate(data)) {
	                    return false;
	                }
            	} catch (Exception e) {
            		
            		// Any exception, checked or unchecked, is wrapped together with the filter's
            		// name so the failing filter can be identified.
            		throw new RuntimeException("Erro na avaliação do filtro '" + 
            				filterManager.getFilter().getName() + "'.", e);
            	}
            }        
            return true;
        }
    }
    
    /**
     * Indica se o conjunto de dados atual é filtrado, isto é, possui pelo menos
     * um filtro.
     * @return Se for filtrado, retorna <b>true</b>,
     *         senão, <b>false</b>.
     */
    @Override
    public boolean isFiltered() {
        return (this.filterManagers != null && ! this.filterManagers.isEmpty());
    }
    
    /**
     * Retorna um <code>ListMap</code> de {@link ElementField}s 
     * com os campos disponíveis em alguma das chaves do elemento em um certo 
     * escopo.
     */
    @Override
    public ListMap<ElementField> getAvailableFields(
            Element.FieldScope scope) {
        
        checkClosed();
        
        // Unlike the base version, a field counts as available when it appears on any key of the
        // element, not when a value is present. The per-scope cache is shared with the base class,
        // so the inherited getAvailableKeyFields derives key fields from this list.
        ListMap<ElementField> availableFields = getAvailableFieldsByScope().get(scope);
        
        if (availableFields == null) {
            
            availableFields = new ArrayListMap<ElementField>();
            
            for (ElementField field : getElement().getFields(scope)) {
                
                if (hasFieldOnAnyKey(field)) {
                    availableFields.add(field);
                }
            }
            
            availableFields = ListMaps.unmodifiableListMap(availableFields);
            getAvailableFieldsByScope().put(scope, availableFields);
        }
        
        return availableFields;
    }

    /** 
     * Verifica se o campo existe em alguma das chaves do Elemento.
     * @param elementField campo a ser procurado.
     * @return <b>true</b>, caso o campo exista em alguma chave, senão, <b>false</b>.
     */
    protected abstract boolean hasFieldOnAnyKey(ElementField elementField);
}
