/*
 * Applies one single-input function to a chosen set of fields from the first input step and
 * exposes the resulting field list. The output keeps every input field in its original order, but
 * each referenced field is wrapped so that its reported type becomes the function's result type.
 * setFunction enforces the single-input rule. validate checks that a function and at least one
 * field are set, and that the function's input accepts the type of every referenced field.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.node.lang.Function;
import com.jalvelio.platform.core.node.lang.Input;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashSet;
import java.util.Set;

/**
 * Transformador de dados - campos &rarr; campos.
 */
@ClassId("FieldsManipulator")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FieldsManipulator_16x16.png",
        children = {
                @Child(classId = "FieldReference", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ToTypeFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ToNumberFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "NumberToStringFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ReplaceFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "TrimFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "SubstringFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "RightSubstringFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "UpperCaseFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "LowerCaseFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "LengthFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ToDateTimeFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "IsDateTimeFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "DateTimeToStringFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ElapsedDaysFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ElapsedHoursFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "ElapsedMinutesFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "YearFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "MonthFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "DayFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "HourFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "MinuteFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "SecondFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "DateFunction", editable = true),
                @Child(group = FieldsManipulator.CHILD_GROUP_FUNCTIONS, classId = "UnixToDateTimeFunction", editable = true),
        }
)
public class FieldsManipulator extends DataStep {

    // Group name shared by all function child entries in the node specification above.
    public static final String CHILD_GROUP_FUNCTIONS = "Funções";

    @ChildNode(FieldReference.class)
    private ListMap<FieldReference> fieldsToManipulate;

    @ChildNode(Function.class)
    @NoDefaultInstance
    private Function function;

    // Wraps an input field and replaces only its type. The wrapper reads the enclosing step's
    // function on each call, so a wrapper created earlier follows later function changes. While no
    // function is set, it falls back to the wrapped field's own type.
    private class MyFieldTypeWrapper extends FieldTypeWrapper {
        public MyFieldTypeWrapper(Field wrappedField) {
            super(wrappedField);
        }

        @Override
        public FieldType getFieldType() {
            if (function != null) {
                return function.getResultType();
            } else {
                return getWrappedField().getFieldType();
            }
        }
    }

    /**
     * Devolve a lista referências para os campos sobre os quais a função é executada.
     *
     * @return ListMap
     * @see FieldReference
     */
    public ListMap<FieldReference> getFieldsToManipulate() { return fieldsToManipulate; }

    /**
     * Devolve a função que é aplicada aos campos.
     *
     * @return Function
     * @see Function
     */
    public Function getFunction() {
        return function;
    }

    /**
     * Define a função que é aplicada aos campos.
     *
     * @param function Função
     * @see Function
     */
    public void setFunction(Function function) throws IllegalArgumentException {
        if (function != null) {
            // Only functions with exactly one input are accepted, which is what lets validate read
            // getInputs().get(0) as the function's sole input.
            if (function.getInputs().size() != 1) {
                throw new IllegalArgumentException("Only functions with a single input can be defined.");
            }
            // A non-null function is registered by adding it to the children rather than by
            // assigning the field in this method.
            getChildren().add(function);
        } else {
            // Clearing first detaches the current function from the children and then empties the
            // field. With no function set, only the assignment runs.
            if (this.function != null) {
                getChildren().remove(this.function);
            }
            this.function = null;
        }
    }

    @Override
    protected ListMap<Field> doGetFields() {
        ListMap<Field> fields = new ArrayListMap<>();

        if (!getInputSteps().isEmpty()) {
            // Collecting the referenced ids into a set gives a constant-time membership test for
            // each input field, and duplicate references collapse to one entry.
            Set<String> manipulatedSourceFieldIds = new HashSet<>();
            for (FieldReference fieldRef : getFieldsToManipulate()) {
                manipulatedSourceFieldIds.add(fieldRef.getFieldId());
            }

            // Walks the input fields in order, so positions are kept: with input fields a, b, c
            // and a reference to b, the result is a, a wrapper of b, then c.
            for (Field field : getInputSteps().getFirst().getFields()) {
                if (manipulatedSourceFieldIds.contains(field.getId())) {
                    fields.add(new MyFieldTypeWrapper(field));
                } else {
                    fields.add(field);
                }
            }
        }
        // With no input step the result is the empty, newly built list.
        return fields;
    }

    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            // An id unknown to the input step returns null even when a reference names it. A new
            // wrapper is created on every matching call.
            Field field = getInputSteps().getFirst().getFieldById(fieldId);

            if (field != null) {
                for (FieldReference fieldRef : getFieldsToManipulate()) {
                    if (fieldRef.getFieldId().equals(fieldId)) {
                        return new MyFieldTypeWrapper(field);
                    }
                }
                return field;
            }
        }
        return null;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before the checks, so any thrown exception leaves it invalid.
        // Only passing all three checks reaches setValid(true).
        setValid(false);

        if (function == null) {
            throw new InvalidNodeException(this,
                    CoreBundle.getString("FieldsManipulator.MESSAGE_VALIDATE_FUNCTION_MUST_BE_DEFINED")
            );
        }

        if (fieldsToManipulate.isEmpty()) {
            throw new InvalidNodeException(this,
                    CoreBundle.getString("FieldsManipulator.MESSAGE_VALIDATE_AT_LEAST_ONE_FIELD_MUST_BE_DEFINED")
            );
        }

        for (FieldReference fieldRef : getFieldsToManipulate()) {
            // The type of each referenced field must be among the valid types of the function's
            // sole input. The first reference that fails stops validation, and its field name goes
            // into the message.
            if (!function.getInputs().get(0).getValidTypes().contains(fieldRef.getField().getFieldType())) {
                throw new InvalidNodeException(fieldRef,
                        CoreBundle.getString(
                                "FieldsManipulator.MESSAGE_VALIDATE_INVALID_FIELD_FOR_SELECTED_FUNCTION",
                                fieldRef.getField().getName()
                        )
                );
            }
        }

        setValid(true);
    }
}
