/*
 * Declares a data step that holds pairs of fields to swap, while exposing the fields of its first
 * input step unchanged. Both field lookups delegate to the first input step. Validation walks the
 * FieldPair children and checks that each pair names two distinct fields of the same type.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Inversor de campos.
 */
@ClassId("FieldsInverter")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FieldsInverter_16x16.png",
        children = { @Child(classId = "FieldPair", editable = true) }
)
public class FieldsInverter extends DataStep {

    @ChildNode(FieldPair.class)
    private ListMap<FieldPair> fieldPairs;

    @Override
    public Field getFieldById(String fieldId) {
       // With no input step there is nothing to resolve against, so every id yields null.
       if (!getInputSteps().isEmpty()) {
           return getInputSteps().getFirst().getFieldById(fieldId);
       }
       return null;
    }

    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        } else {
            return ListMaps.emptyListMap();
        }
    }

    /**
     * Devolve a lista de pares de campos.
     *
     * @return ListMap
     * @see FieldPair
     */
    public ListMap<FieldPair> getFieldPairs() {
        return fieldPairs;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before the checks, so any exception thrown below leaves it
        // invalid. Only a full pass over the pairs reaches setValid(true), and an empty pair list
        // passes.
        setValid(false);

        for (FieldPair fieldPair : fieldPairs) {
            if (fieldPair.getPrimaryFieldId().equals(fieldPair.getSecondaryFieldId())) {
                throw new InvalidNodeException(fieldPair,
                        CoreBundle.getString("FieldsInverter.MESSAGE_VALIDATE_SECONDARY_FIELD_MUST_BE_DIFFERENT_FROM_PRIMARY_FIELD")
                );
            }

            // This runs after the id test, so a pair naming one field twice is reported as a
            // duplicate rather than as a type mismatch.
            if (fieldPair.getPrimaryField().getFieldType() != fieldPair.getSecondaryField().getFieldType()) {
                throw new InvalidNodeException(fieldPair,
                        CoreBundle.getString("FieldsInverter.MESSAGE_VALIDATE_SECONDARY_AND_PRIMARY_FIELD_TYPE_MUST_BE_THE_SAME")
                );
            }
        }

        setValid(true);
    }
}
