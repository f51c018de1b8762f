/*
 * Entity-relation session settings that show the related records through a presentation identified
 * by id, rather than loading a field list. All other values go to EntityRelationSessionConfig,
 * which also turns the filters into ids.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Configuração de sessão de relação de entidades utilizando uma apresentação.
 * 
 */
@ClassId("PresentationEntityRelationSessionConfig")
public class PresentationEntityRelationSessionConfig extends EntityRelationSessionConfig {
	
    private final String presentationId;

    //Builders
    public PresentationEntityRelationSessionConfig(String modelId, String entityId, Object entityKeyValue, String relationId, String presentationId, List<Filter> filters, int maxDataCount) {
        super(modelId, entityId, entityKeyValue, relationId, filters, maxDataCount);
        this.presentationId = presentationId;
    }

    //Getters
    public String getPresentationId() {
        return presentationId;
    }
    
}
