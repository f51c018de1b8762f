package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ClassId("DataFilter")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Filter_16x16.gif",
        children = {@Child(classId = "DataFieldFilter", editable = true)}
)

public class DataFilter extends DataStep {

    // Unmodifiable list shared by all instances, holding two branches in order: YES, then NO.
    private static final List<Enum> possibleOutputQualifiers;

    static {
        List<Enum> outputQualifiers = new ArrayList<>(2);
        outputQualifiers.add(DataFilterQualifier.YES);
        outputQualifiers.add(DataFilterQualifier.NO);
        possibleOutputQualifiers = Collections.unmodifiableList(outputQualifiers);
    }

    /**
     * Define o filtro de campo.
     */
    @ChildNode(DataFieldFilter.class)
    private DataFieldFilter filter;

    // Lookup passes straight through to the first input. Filtering drops rows, not fields.
    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFieldById(fieldId);
        }
        return null;
    }

    // The output schema equals the first input's schema. With no input it is empty.
    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        }
        return ListMaps.emptyListMap();
    }

    /**
     * Retorna o filtro de campo a ser aplicado.
     *
     * @return O filtro de campo a ser aplicado.
     */
    public DataFieldFilter getFilter() {
        return filter;
    }

    @Override
    public List<Enum> getPossibleOutputQualifiers() {
        // Returns the shared unmodifiable list, so callers cannot add branches.
        return possibleOutputQualifiers;
    }

    /**
     * Retorna a qualificação que a próxima conexão de saída do nó deve assumir.
     *
     * @return A qualificação que a próxima conexão de saída do nó deve assumir.
     */
    @Override
    public Enum getNextDefaultOutputQualifier() {
        // A primeira conexão será sempre a associada às linhas que atendem à condição.
        return DataFilterQualifier.YES;
    }

}
