/*
 * Base session settings that keep only the ids of the given filters, in list order, instead of the
 * Filter objects.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.AbstractSessionConfig;

import java.util.List;

/**
 * Configurações de sessão para tipos de sessão de consulta de dados com filtros <i>ad-hoc</i>.
 * 
 */
public abstract class FilteredElementSessionConfig extends AbstractSessionConfig {

    private final String[] filterIds;

    //Builders
    public FilteredElementSessionConfig(String modelId, List<Filter> filters) {
        super(modelId);

        // A null list and an empty list both yield null rather than an empty array, so readers of
        // getFilterIds must handle null.
        if (filters != null && !filters.isEmpty()) {
            filterIds = new String[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                Filter filter = filters.get(i);
                filterIds[i] = filter.getId();
            }
        } else {
            filterIds = null;
        }
    }

    //Getters
    public String[] getFilterIds() {
        return filterIds;
    }
    
}
