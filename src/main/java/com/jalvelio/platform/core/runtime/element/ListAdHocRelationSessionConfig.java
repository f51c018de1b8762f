/*
 * Session settings for an ad-hoc relation search that loads field values. The relation search and
 * filter ids go to the superclasses, and the fields to load are reduced to their ids in the
 * collection's iteration order.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collection;
import java.util.List;

@ClassId("ListAdHocRelationSessionConfig")
public class ListAdHocRelationSessionConfig extends AdHocRelationSessionConfig implements FieldValuesSessionConfig {
	
    private final String[] fieldsToLoadIds;

    //Builders
    public ListAdHocRelationSessionConfig(String modelId, RelationSearch relationSearch, Collection<? extends ElementField> fieldsToLoad, List<Filter> filters) {
        super(modelId, relationSearch, filters);
        // fieldsToLoad must be non-null; an empty collection gives a zero-length array.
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
