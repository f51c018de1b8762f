/*
 * Defines a union step that appends any number of input steps and exposes one merged field list.
 * Across inputs, fields are matched by name: the first input that contributes a name owns it, and
 * later fields with that name are hidden from the field list and from id lookup. validate requires
 * every field sharing a name to have the same field type as the first field seen with that name.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Union (append all data flows)
 */
@ClassId("DataUnion")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DataUnion_16x16.png"
)

public class DataUnion extends DataStep {

    /**
     * Searches inputs in order and returns the first match whose name appears among no earlier
     * input's fields. Example: input 0 has a field named amount and input 1 has a field with
     * another id also named amount; asking for input 1's id returns null because input 0 already
     * supplies that name.
     */
    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            for (int i=0; i<getInputSteps().size(); i++) {
                DataStep inputStep = getInputSteps().get(i);

                Field field = inputStep.getFieldById(fieldId);
                if (field == null)
                    continue;

                // Ensure the field name does not already exist in the previous input fields
                boolean isValidField = true;
                for (int iPrevious = i-1; iPrevious >= 0; iPrevious--) {
                    DataStep previousInputStep = getInputSteps().get(iPrevious);
                    for (Field previousField : previousInputStep.getFields()) {
                        if (previousField.getName().equals(field.getName())) {
                            isValidField = false;
                            break;
                        }
                    }
                    if (!isValidField)
                        break;
                }

                if (isValidField)
                    return field;
            }

            return null;
        }
        else {
            return null;
        }
    }

    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            ListMap<Field> fields = new ArrayListMap<>();

            Set<String> fieldNames = new HashSet<>();

            // All fields of the first input are added with no duplicate check and register their
            // names.
            for (Field field : getInputSteps().get(0).getFields()) {
                fields.add(field);
                fieldNames.add(field.getName());
            }

            // Fields with the same IDs or same names will be overridden by the original fields (i.e. the first fields from the first step)
            for (int i=1; i<getInputSteps().size(); i++) {
                DataStep inputStep = getInputSteps().get(i);
                for (Field field : inputStep.getFields()) {
                    // A later field is dropped if its id or its name is already present, so the
                    // first input's field takes precedence.
                    if (!fields.containsId(field.getId()) && !fieldNames.contains(field.getName())) {
                        fields.add(field);
                        fieldNames.add(field.getName());
                    }
                }
            }

            return fields;
        }
        else {
            return ListMaps.emptyListMap();
        }
    }

    @Override
    public int getMaxInputSteps() {
        // Any number of inputs may be linked.
        return Integer.MAX_VALUE;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // Keeps the first field seen for each name; later fields with that name are compared with
        // it by field type.
        Map<String, Field> outputFieldsByName = new HashMap<>();

        ListMap<DataStep> inputSteps = getInputSteps();

        for (DataStep inputStep : inputSteps) {
            for (Field field : inputStep.getFields()) {
                Field mappedField = outputFieldsByName.get(field.getName());

                if (mappedField != null) {
                    // Check the field types match
                    if (mappedField.getFieldType() != field.getFieldType())
                        throw new InvalidNodeException(this, CoreBundle.getString("DataUnion.MESSAGE_VALIDATE_UNION_INPUT_FIELDS_TYPE_MISMATCH", field.getName()));
                }
                else {
                    outputFieldsByName.put(field.getName(), field);
                }
            }
        }
    }
}
