package com.jalvelio.platform.core.node.task.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.calculation.DerivedField;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Nó que representa a tarefa de recalculo das {@link DerivedField métricas} de uma ou mais {@link Entity entidades}.
 */
@ClassId("DerivedFieldsCalculator")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/CalculationTask_16x16.png",
        children = {@Child(classId = "EntityRef", editable = true)})
@Deprecated
public final class DerivedFieldsCalculator extends Calculator implements Task {
    //
    // Métodos de Calculator
    //

    @Override
    public ListMap<Entity> getPossibleEntitiesToProcess() {
        // Apenas deve mostrar entidades que possuem métricas
        ListMap<Entity> possibleEntities = new ArrayListMap<>();
        // Builds a new list on every call, which is empty when no entity qualifies. Only fields in
        // the PERSISTED scope are counted.
        for (Entity entity : getNodeRegistry().getNodes(Entity.class))
            if (entity.getFields(Element.FieldScope.PERSISTED, DerivedField.class).size() > 0)
                possibleEntities.add(entity);

        return possibleEntities;
    }
}
