/*
 * Settings for listing, as plain field values, the records related to one entity through a
 * relation. Entity, key, relation, filters and the cap go to EntityRelationSessionConfig, and this
 * class adds the ids of the fields to load.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collection;
import java.util.List;

/**
 * {@link SessionConfig} para a relação de entidades de um dado elemento.
 * 
 */
@ClassId("ListEntityRelationSessionConfig")
public class ListEntityRelationSessionConfig extends EntityRelationSessionConfig implements FieldValuesSessionConfig {

    private final String[] fieldsToLoadIds;

    //Builders
    public ListEntityRelationSessionConfig(String modelId, String entityId, Object entityKeyValue, String relationId, Collection<? extends ElementField> fieldsToLoad, List<Filter> filters, int maxDataCount) {
        super(modelId, entityId, entityKeyValue, relationId, filters, maxDataCount);
        // Ids follow the collection's iteration order. fieldsToLoad must be non-null, and an empty
        // one gives a zero-length array.
        this.fieldsToLoadIds = new String[fieldsToLoad.size()];
        int i = 0;
        for (ElementField field : fieldsToLoad) {
            fieldsToLoadIds[i] = field.getId();
            i++;
        }
    }
    
    //Implementação da interface
    @Override
    public String[] getFieldsToLoadIds() {
        return fieldsToLoadIds;
    }
    
}
