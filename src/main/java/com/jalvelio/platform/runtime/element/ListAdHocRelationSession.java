/*
 * Runs the relation search carried in its config and returns the configured fields of the related
 * target rows, in batches of 1000 rows per output call.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.ListAdHocRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.RelationSearch;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Session to get and flateen related rows from other entity.
 */
@CompanionClass(classId = "ListAdHocRelationSessionConfig", type = "Session")
public class ListAdHocRelationSession extends
        AbstractRelationSession<ListAdHocRelationSessionConfig, FieldValuesDataInfo> {

    @Override
    ElementSessionOutput createSessionOutput() {
        return new FieldValuesElementSessionOutput(getConfig().getFieldsToLoadIds(), 1000);
    }

    @Override
    RelationSearch createRelationSearch() {
        return getConfig().getRelationSearch();
    }

    @Override
    int getMaxDataCount() {
        // Integer.MAX_VALUE means the relation walk never stops early and purgeKeyValues never
        // removes keys.
        return Integer.MAX_VALUE;
    }

    @Override
    String[] getRequiredTargetEntityFieldIds() {
        return getConfig().getFieldsToLoadIds();
    }
}
