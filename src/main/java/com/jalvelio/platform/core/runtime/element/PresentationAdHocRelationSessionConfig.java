/*
 * Ad-hoc relation session settings that show results through a presentation named by id, in place
 * of a list of fields. The relation search and filter ids are handled by the superclasses, and the
 * presentation id is stored as given.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Configuração de sessão de relação ad-hoc com apresentação.
 * 
 */
@ClassId("PresentationAdHocRelationSessionConfig")
public class PresentationAdHocRelationSessionConfig extends AdHocRelationSessionConfig {
	
    private final String presentationId;

    //Builders
    public PresentationAdHocRelationSessionConfig(String modelId, RelationSearch relationSearch, String presentationId, List<Filter> filters) {
        super(modelId, relationSearch, filters);
        this.presentationId = presentationId;
    }

    //Getters
    public String getPresentationId() {
        return presentationId;
    }
    
}
