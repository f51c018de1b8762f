/*
 * Settings for a session that lists records of one element, possibly restricted to a subset,
 * keeping ids and values rather than model objects. Every public constructor funnels into the last
 * private one: element-based constructors pass a null subset, subset-based ones take the element
 * from the subset, and a single Filter is first turned into a one-item list. The main constructor
 * records element, fields to load, fetch size, subset, filter ids and fixed field filters. Setters
 * can later replace the subset id and the filter arrays.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.AbstractSessionConfig;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

@ClassId("ListElementSessionConfig")
public class ListElementSessionConfig extends AbstractSessionConfig implements FieldValuesSessionConfig, Serializable {
	
    private String elementId;
    private String[] fieldsToLoadIds;
    private int fetchSize;

    private String subsetId;
    private String[] filterIds;
    /**
     * Parallel to fieldsToFilterValues: the id at index i names the field whose value sits at
     * index i of that array.
     */
    private String[] fieldsToFilterIds;
    private Object[] fieldsToFilterValues;

    //Builders
    public ListElementSessionConfig(String modelId, Element element, Collection<? extends ElementField> fieldsToLoad, int fetchSize, Filter filter) {
        // No fixed field values: delegates to the Element, map and Filter constructor with a null
        // map.
        this(modelId, element, fieldsToLoad, fetchSize, null, filter);
    }

    public ListElementSessionConfig(String modelId, Subset subset, Collection<? extends ElementField> fieldsToLoad, int fetchSize, Filter filter) {
        // The element is taken from the subset, so subset must not be null here.
        this(modelId, subset.getElement(), subset, fieldsToLoad, fetchSize, null, filter);
    }

    public ListElementSessionConfig(String modelId, Element element, Collection<? extends ElementField> fieldsToLoad, int fetchSize, LinkedHashMap<? extends ElementField, Object> fieldsToFilterValues, Filter filter) {
        this(modelId, element, null, fieldsToLoad, fetchSize, fieldsToFilterValues, filter);
    }

    public ListElementSessionConfig(String modelId, Element element, Collection<? extends ElementField> fieldsToLoad, int fetchSize, LinkedHashMap<? extends ElementField, Object> fieldsToFilterValues, List<Filter> filters) {
        this(modelId, element, null, fieldsToLoad, fetchSize, fieldsToFilterValues, filters);
    }
    
    public ListElementSessionConfig(String modelId, Subset subset, Collection<? extends ElementField> fieldsToLoad, int fetchSize, LinkedHashMap<? extends ElementField, Object> fieldsToFilterValues, Filter filter) {
        this(modelId, subset.getElement(), subset, fieldsToLoad, fetchSize, fieldsToFilterValues, filter);
    }
    
    private ListElementSessionConfig(String modelId, Element element, Subset subset, Collection<? extends ElementField> fieldsToLoad, int fetchSize, LinkedHashMap<? extends ElementField, Object> fieldsToFilterValues, Filter filter) {
        // A null filter becomes a null list, which the main constructor turns into null filterIds;
        // otherwise the filter is wrapped in a one-element immutable list.
        this(modelId, element, subset, fieldsToLoad, fetchSize, fieldsToFilterValues, filter == null ? null : Collections.singletonList(filter));
    }

    private ListElementSessionConfig(String modelId, Element element, Subset subset, Collection<? extends ElementField> fieldsToLoad, int fetchSize, LinkedHashMap<? extends ElementField, Object> fieldsToFilterValues, List<Filter> filters) {
        super(modelId);

        // element and fieldsToLoad must be non-null, since both are read without checks.
        this.elementId = element.getId();
        setFieldsToLoadIds(fieldsToLoad);
        this.fetchSize = fetchSize;

        if (subset != null) {
            this.subsetId = subset.getId();
        } else {
            this.subsetId = null;
        }

        // Uses the same rule as FilteredElementSessionConfig: null or empty filters give null, not
        // an empty array.
        if (filters != null && !filters.isEmpty()) {
            filterIds = new String[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                Filter filter = filters.get(i);
                filterIds[i] = filter.getId();
            }
        } else {
            filterIds = null;
        }

        // LinkedHashMap iterates in insertion order, so both arrays line up by index: a map {a→1,
        // b→2} yields ids [a, b] and values [1, 2]. An empty map gives two zero-length arrays,
        // unlike the null produced for a null map.
        if (fieldsToFilterValues != null) {
            fieldsToFilterIds = new String[fieldsToFilterValues.size()];
            this.fieldsToFilterValues = new Object[fieldsToFilterValues.size()];
            int i = 0;
            for (ElementField field : fieldsToFilterValues.keySet()) {
                fieldsToFilterIds[i] = field.getId();
                this.fieldsToFilterValues[i] = fieldsToFilterValues.get(field);
                i++;
            }
        } else {
            this.fieldsToFilterIds = null;
            this.fieldsToFilterValues = null;
        }
    }

    public String getElementId() {
        return elementId;
    }

    //Implementação da interface
	@Override
	public String[] getFieldsToLoadIds() {
        return fieldsToLoadIds;
	}

    /**
     * Copies the ids in the collection's iteration order; only the main constructor calls it.
     */
    private void setFieldsToLoadIds(Collection<? extends ElementField> fieldsToLoad) {
        this.fieldsToLoadIds = new String[fieldsToLoad.size()];
        int i = 0;
        for (ElementField field : fieldsToLoad) {
            fieldsToLoadIds[i] = field.getId();
            i++;
        }
    }
    
    //Getters
    public int getFetchSize() {
        return fetchSize;
    }

    public String[] getFieldsToFilterIds() {
        return fieldsToFilterIds;
    }

    public Object[] getFieldsToFilterValues() {
        return fieldsToFilterValues;
    }

    public String[] getFilterIds() {
        return filterIds;
    }

    public String getSubsetId() {
        return subsetId;
    }

    //Setters
    public void setFieldsToFilterIds(String[] fieldsToFilterIds) {
        this.fieldsToFilterIds = fieldsToFilterIds;
    }

    public void setFieldsToFilterValues(Object[] fieldsToFilterValues) {
        this.fieldsToFilterValues = fieldsToFilterValues;
    }

    public void setFilterIds(String[] filterIds) {
        this.filterIds = filterIds;
    }

    public void setSubsetId(String subsetId) {
        this.subsetId = subsetId;
    }

}
