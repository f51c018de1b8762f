/*
 * Sets up a relation session that lists field values of the entities reached through one relation
 * of a source entity, starting from the source entity's key value. Each method reads its answer
 * from the config and hands it to the base relation session: the output, the search, the row limit
 * and the target fields to load.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.ListEntityRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.RelationSearch;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ListEntityRelationSessionConfig", type = "Session")
public class ListEntityRelationSession extends AbstractRelationSession<ListEntityRelationSessionConfig, FieldValuesDataInfo> {

    @Override
    ElementSessionOutput createSessionOutput() {
        // The second argument is fixed at 1000 here and is not taken from getMaxDataCount.
        return new FieldValuesElementSessionOutput(getConfig().getFieldsToLoadIds(), 1000);
    }

    @Override
    RelationSearch createRelationSearch() {
        Entity sourceEntity = getModel().getEntities().getById(getConfig().getEntityId());
        // The relation is looked up among the source entity's relations, so the configured
        // relation id must belong to that entity.
        Relation relation = sourceEntity.getRelations().getById(getConfig().getRelationId());
        return new RelationSearch(relation, getConfig().getEntityKeyValue());
    }

    @Override
    int getMaxDataCount() {
        return getConfig().getMaxDataCount();
    }

    @Override
    String[] getRequiredTargetEntityFieldIds() {
        // The ids that shape the output are the same ids the search must load on the target
        // entity, so the two stay aligned.
        return getConfig().getFieldsToLoadIds();
    }

}
