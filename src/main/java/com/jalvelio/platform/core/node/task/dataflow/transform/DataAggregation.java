/*
 * Defines a data-flow step whose output fields come from its GroupTransformation child rather than
 * from the input step. Both lookup and listing give nothing (null or an empty ListMap) while the
 * step has no input step, even if the transformation is configured. The listed order is grouped
 * fields, measures, the optional count field, then calculated fields.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("DataAggregation")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DataAggregation_16x16.gif",
        children = @Child(classId = "GroupTransformation", editable = true)
)

public class DataAggregation extends DataStep {

    /**
     * Operação de agregação de campos realizada.
     */
    @ChildNode(GroupTransformation.class)
    private GroupTransformation groupTransformation;

    /**
     * Searches grouped fields, then measures, then calculated fields, then the count field. The
     * count field matches only when isCountFieldEnabled() is true.
     */
    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            Field field;

            // The first collection containing the id wins, so an id shared across collections
            // resolves to the earliest one searched.
            field = groupTransformation.getGroupedFields().getById(fieldId);
            if (field != null) {
                return field;
            }

            field = groupTransformation.getMeasures().getById(fieldId);
            if (field != null) {
                return field;
            }

            field = groupTransformation.getCalculatedFields().getById(fieldId);
            if (field != null) {
                return field;
            }

            // The enabled flag is checked first, so a disabled count field is never returned even
            // if its id matches.
            if (groupTransformation.isCountFieldEnabled() && fieldId.equals(groupTransformation.getCountField().getId())) {
                return groupTransformation.getCountField();
            }

        }
        return null;
    }

    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            ListMap<Field> fields = new ArrayListMap<>();

            // The count field sits between measures and calculated fields here, unlike the search
            // order in getFieldById.
            fields.addAll(groupTransformation.getGroupedFields());
            fields.addAll(groupTransformation.getMeasures());
            if (groupTransformation.isCountFieldEnabled()) {
                fields.add(groupTransformation.getCountField());
            }
            fields.addAll(groupTransformation.getCalculatedFields());
            
            return fields;
            
        }
        return ListMaps.emptyListMap();
    }

    /**
     * Retorna a operação de agregação de campos realizada.
     * 
     * @return A operação de agregação de campos realizada.
     */
    public GroupTransformation getGroupTransformation() {
        return groupTransformation;
    }
    
}
