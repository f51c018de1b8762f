/*
 * Holds the settings for a filtered session over one entity's presentation: the model id and
 * filter list go to the parent, and this class adds the entity and presentation ids, a row limit
 * and fixed field filters. The constructor flattens the ordered field-to-value map into two
 * parallel arrays, so index i of the id array pairs with index i of the value array. The getters
 * return these arrays as stored.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.LinkedHashMap;
import java.util.List;

@ClassId("PresentationEntitySessionConfig")
public class PresentationEntitySessionConfig extends FilteredElementSessionConfig {
	
	private final String entityId, presentationId;
	/**
	 * Parallel to fieldsToFilterValues: both are null when no map is given, and otherwise both
	 * have the map's size.
	 */
	private final String[] fieldsToFilterIds;
	private final Object[] fieldsToFilterValues;
	private final int maxDataCount;
	
	public PresentationEntitySessionConfig(String modelId, String entityId, LinkedHashMap<? extends ElementField, Object> fieldsToFilterValues,
			String presentationId, List<Filter> filters, int maxDataCount) {
		super(modelId, filters);
		this.entityId = entityId;
		this.presentationId = presentationId;
		if (fieldsToFilterValues != null) {
			this.fieldsToFilterIds = new String[fieldsToFilterValues.size()];
			this.fieldsToFilterValues = new Object[fieldsToFilterValues.size()];
			int i = 0;
			// Iterating the keySet of a LinkedHashMap keeps insertion order, so a map {a=1, b=2}
			// yields the ids of a then b and the values [1, 2].
			for (ElementField field : fieldsToFilterValues.keySet()) {
				fieldsToFilterIds[i] = field.getId();
				this.fieldsToFilterValues[i] = fieldsToFilterValues.get(field);
				i++;
			}			
		} else {
			this.fieldsToFilterIds = null;
			this.fieldsToFilterValues = null;
		}
		this.maxDataCount = maxDataCount;
	}
	
	/**
	 * Obtém o identificador da entidade.
	 * 
	 * @return
	 */
	public String getEntityId() {
		return entityId;
	}
	
	/**
	 * Obtém o identificador da apresentação.
	 * 
	 * @return
	 */
	public String getPresentationId() {
		return presentationId;
	}
	
	/**
	 * Obtém os identificadores dos campos de filtro.
	 * 
	 * @return
	 */
	public String[] getFieldsToFilterIds() {
		return fieldsToFilterIds;
	}
	
	/**
	 * Obtém os valores dos campos de filtro.
	 * 
	 * @return
	 */
	public Object[] getFieldsToFilterValues() {
		return fieldsToFilterValues;
	}
	
	/**
	 * Obtém a quantidade máxima de dados.
	 * 
	 * @return
	 */
	public int getMaxDataCount() {
		return maxDataCount;
	}

}
