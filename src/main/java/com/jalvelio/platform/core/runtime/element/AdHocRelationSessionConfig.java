package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.lang.Filter;

import java.util.List;

/**
 * Configurações de sessão de tipos de sessões de consulta de relações ad-hoc.
 * 
 */
abstract class AdHocRelationSessionConfig extends FilteredElementSessionConfig {

    /**
     * The search is stored as given. Filters are reduced to their ids by
     * FilteredElementSessionConfig rather than kept as objects.
     */
    private final RelationSearch relationSearch;

    //Builders
    public AdHocRelationSessionConfig(String modelId, RelationSearch relationSearch, List<Filter> filters) {
        super(modelId, filters);
        this.relationSearch = relationSearch;
    }

    //Getters
    public RelationSearch getRelationSearch() {
        return relationSearch;
    }
    
}
