package com.jalvelio.platform.core.node.task.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.calculation.DerivedField;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Nó que representa a tarefa de recalculo dos campos de cálculo de uma ou mais
 * {@link Entity entidades}.
 */
@ClassId("FieldsCalculator")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/CalculationTask_16x16.png",
        children = {@Child(classId = "EntityRef", editable = true)})
public final class FieldsCalculator extends Calculator implements Task {
    //
    // Métodos de Calculator
    //

    @Override
    public ListMap<Entity> getPossibleEntitiesToProcess() {
        // Apenas deve mostrar entidades que possuem métricas
        ListMap<Entity> possibleEntities = new ArrayListMap<>();
        // This makes two passes over the registry. Derived fields are counted in the PERSISTED
        // scope and lookups in the ROOT scope, so the two checks look at different field sets.
        for (Entity entity : getNodeRegistry().getNodes(Entity.class))
            if (entity.getFields(Element.FieldScope.PERSISTED, DerivedField.class).size() > 0)
                possibleEntities.add(entity);

        // E lookups
        for (Entity entity : getNodeRegistry().getNodes(Entity.class))
            if (entity.getFields(Element.FieldScope.ROOT, Lookup.class).size() > 0)
                possibleEntities.add(entity);

        // Entities from the derived-field pass come first, followed by those from the lookup pass.
        return possibleEntities;
    }

    //
    // Métodos de Node
    //

    /**
     * Atualiza o valor de uma propriedade, fornecendo um mecanismo de compatibilidade entre
     * diferentes versões.
     * <p/>
     * As propriedades removidas a seguir são ignoradas:
     * <ul>
     * <li>processingBlocksCount
     * <li>memoryProcessorCount
     * </ul>
     *
     * @param propertyId    o id da propriedade passada no xml.
     * @param propertyValue o valor da propriedade passada no xml.
     */
    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // These property ids are dropped so older documents still load; every other id goes to the
        // superclass unchanged.
        if (propertyId.equals("memoryProcessorCount") || propertyId.equals("processingBlocksCount")) {
            return;
        }

        super.upgradeProperty(propertyId, propertyValue);

    }
}
