/*
 * Runs a relation session whose search comes ready-made from the config and shows the found target
 * entities through one presentation of the target entity. doOpen resolves that presentation before
 * the base open, because createSessionOutput and getRequiredTargetEntityFieldIds both read it. It
 * then has the output process the loaded rows. No row limit applies: the output and
 * getMaxDataCount both use Integer.MAX_VALUE.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.runtime.element.PresentationAdHocRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.PresentationDataInfo;
import com.jalvelio.platform.core.runtime.element.RelationSearch;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;

@CompanionClass(classId = "PresentationAdHocRelationSessionConfig", type = "Session")
public class PresentationAdHocRelationSession extends AbstractRelationSession<PresentationAdHocRelationSessionConfig, PresentationDataInfo> {

    private Presentation presentation;
    private String[] requiredFieldIds;

    @Override
    protected void doOpen() {
        // The target entity is found from the search's own target id, not through a source entity
        // and relation.
        Entity targetEntity = getModel().getEntities().getById(getConfig().getRelationSearch().getTargetEntityId());
        presentation = targetEntity.getPresentations().getById(getConfig().getPresentationId());
        super.doOpen();
        ((PresentationElementSessionOutput) getSessionOutput()).processDataSet();
    }

    @Override
    ElementSessionOutput createSessionOutput() {
        return new PresentationElementSessionOutput(getContext(), presentation, Integer.MAX_VALUE);
    }

    @Override
    RelationSearch createRelationSearch() {
        return getConfig().getRelationSearch();
    }

    @Override
    int getMaxDataCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    String[] getRequiredTargetEntityFieldIds() {
        // Computed once and cached. The ids of the fields each view requires are joined in view
        // order, and a field required by two views appears twice.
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
