/*
 * Runs a relation session that shows the entities reached through one relation of a source entity,
 * found by that entity's key value, through a presentation of the relation's target entity. doOpen
 * resolves the presentation before the base open, because createSessionOutput and
 * getRequiredTargetEntityFieldIds both read it, and then has the output process the loaded rows.
 * The configured max data count limits both the base session and the output.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.runtime.element.PresentationDataInfo;
import com.jalvelio.platform.core.runtime.element.PresentationEntityRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.RelationSearch;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;

@CompanionClass(classId = "PresentationEntityRelationSessionConfig", type = "Session")
public class PresentationEntityRelationSession extends AbstractRelationSession<PresentationEntityRelationSessionConfig, PresentationDataInfo> {

    private Presentation presentation;
    private String[] requiredFieldIds;

    @Override
    protected void doOpen() {
        Entity sourceEntity = getModel().getEntities().getById(getConfig().getEntityId());
        Relation relation = sourceEntity.getRelations().getById(getConfig().getRelationId());
        // The presentation id is looked up on the relation's target entity, not on the source
        // entity.
        presentation = relation.getTargetEntity().getPresentations().getById(getConfig().getPresentationId());
        super.doOpen();
        ((PresentationElementSessionOutput) getSessionOutput()).processDataSet();
    }

    @Override
    ElementSessionOutput createSessionOutput() {
        // Unlike the ad hoc session, this output is limited by the configured max data count.
        return new PresentationElementSessionOutput(getContext(), presentation, getConfig().getMaxDataCount());
    }

    @Override
    RelationSearch createRelationSearch() {
        // The entity and relation are resolved by id again here and are not reused from doOpen.
        Entity sourceEntity = getModel().getEntities().getById(getConfig().getEntityId());
        Relation relation = sourceEntity.getRelations().getById(getConfig().getRelationId());
        return new RelationSearch(relation, getConfig().getEntityKeyValue());
    }

    @Override
    int getMaxDataCount() {
        return getConfig().getMaxDataCount();
    }

    @Override
    String[] getRequiredTargetEntityFieldIds() {
        // Built once from the fields the views require, in view order, with duplicates across
        // views kept; the cached array is used for the rest of the session.
        if (requiredFieldIds == null) {
            List<ElementField> requiredFields = new ArrayList<ElementField>();
            for (PresentationView dataSetView : presentation.getViews()) {
                for (Field field : dataSetView.getRequiredElementFields()) {
                    requiredFields.add((ElementField) field);
                }
            }
            requiredFieldIds = new String[requiredFields.size()];
            for (int i = 0; i < requiredFields.size(); i++) {
                requiredFieldIds[i] = requiredFields.get(i).getId();
            }
        }
        return requiredFieldIds;
    }

}
