/*
 * Base settings for sessions that load the records related to one entity instance: which entity
 * type and key value, which relation to follow, a cap on data count, and the filter ids derived by
 * FilteredElementSessionConfig. Subclasses add either the fields to load or a presentation id.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.lang.Filter;

import java.util.List;

/**
 * Configurações de sessão de tipos de sessões de consulta de relações de entidades.
 * 
 */
abstract class EntityRelationSessionConfig extends FilteredElementSessionConfig {

    private final String entityId;
    private final Object entityKeyValue;
    private final String relationId;
    private final int maxDataCount;

    //Builders
    public EntityRelationSessionConfig(String modelId, String entityId, Object entityKeyValue, String relationId, List<Filter> filters, int maxDataCount) {
        super(modelId, filters);
        this.entityId = entityId;
        this.entityKeyValue = entityKeyValue;
        this.relationId = relationId;
        this.maxDataCount = maxDataCount;
    }

    //Getters
    public String getEntityId() {
        return entityId;
    }

    public Object getEntityKeyValue() {
        return entityKeyValue;
    }

    public String getRelationId() {
        return relationId;
    }

    public int getMaxDataCount() {
        return maxDataCount;
    }
    
}
