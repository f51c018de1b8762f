/*
 * Part that applies one child function to fields chosen through its input definitions, which are
 * matched to the function's inputs by position. The result type comes from the function, the
 * description renders the function name, input field names and extra function property values, and
 * validation checks that a function exists, that input counts match and that each field's type is
 * accepted. The upgrade hooks translate legacy operator values and clear tags on child functions,
 * and required fields merge the function's own with the input fields.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Parte que aplica uma função aos campos definidos como entradas.
 */
@ClassId("FunctionPart")
@NodeSpecification(children = {

        // Define as InputDefinitions como filhos desta parte
        @Child(classId = "InputDefinition", editable = true),

        // Funções básicas
        @Child(group = FunctionPart.CHILD_GROUP_BASIC_FUNCTIONS, classId = "ValueFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_BASIC_FUNCTIONS, classId = "FieldFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ToTypeFunction", editable = true),

        // Funções de Número
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ToNumberFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "NumberToStringFunction", editable = true),

        // Funções agregadoras
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "AccumulationFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "SequenceFunction", editable = true),

        // Funções de texto
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ReplaceFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "TrimFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "SubstringFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "RightSubstringFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "UpperCaseFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "LowerCaseFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "LengthFunction", editable = true),

        // Funções de data e hora
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ToDateTimeFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "IsDateTimeFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "DateTimeToStringFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ElapsedDaysFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ElapsedHoursFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "ElapsedMinutesFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "TimeIntervalFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "DateDiffFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "YearFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "MonthFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "DayFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "HourFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "MinuteFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "SecondFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "DateFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "UnixToDateTimeFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "CurrentDateTimeFunction", editable = true),
        @Child(group = FunctionPart.CHILD_GROUP_FUNCTIONS, classId = "CurrentDateFunction", editable = true)

})
public class FunctionPart extends Part implements Node, FunctionDefinition {

    // Still used in the child list above for the value and field functions; every other function
    // class is listed under CHILD_GROUP_FUNCTIONS.
    @Deprecated
    public static final String CHILD_GROUP_BASIC_FUNCTIONS = "CHILD_GROUP_BASIC_FUNCTIONS";
    public static final String CHILD_GROUP_FUNCTIONS = "CHILD_GROUP_FUNCTIONS";

    // Null until set; getDescription, getResultType, validate and getRequiredFields each check for
    // that case.
    @ChildNode(Function.class)
    @NoDefaultInstance
    private Function function;

    // Iterated without a null check in getDescription, validate and getRequiredFields; its order
    // defines which function input each definition feeds.
    @ChildNode(InputDefinition.class)
    private ListMap<InputDefinition> inputDefinitions;

    @Override
    public Function getFunction() {
        return function;
    }

    // A non-null function is passed to getChildren().add rather than assigned to the field here;
    // passing null removes the current function from the children and clears the field.
    public void setFunction(Function function) {
        if (function != null) {
            getChildren().add(function);
        } else {
            if (this.function != null) {
                getChildren().remove(this.function);
            }
            this.function = null;
        }
    }

    @Override
    public ListMap<InputDefinition> getInputDefinitions() {
        return inputDefinitions;
    }

    // Builds text such as Hour( [Date] ) for a function named Hour with one input whose field is
    // Date; with a second input Time it becomes Hour( [Date], [Time] ). Without a function the
    // description is an empty string.
    @Override
    public String getDescription() {

        if (function != null) {

            StringBuilder description = new StringBuilder();

            description.append(this.function.getName());
            description.append("(");

            // Empty before the first item and a comma afterwards, so items are comma-separated
            // without a leading comma; it is shared by the input and property loops.
            String separator = "";
            for (InputDefinition inputDefinition : inputDefinitions) {

                description.append(separator);
                description.append(" [");

                Field field = inputDefinition.getField();
                // An input with no resolved field still prints as empty brackets, keeping
                // positions visible.
                if (field != null) {
                    description.append(field.getName());
                }

                description.append("]");

                separator = ",";
            }

            // Appends the remaining function properties as quoted values, so a property holding
            // abc adds a comma and "abc" after the inputs; a null value prints as empty quotes.
            for (Property property : function.getProperties()) {

                // Skips the id, name and tag properties; the name already appears before the
                // parenthesis.
                if (!property.getId().equals("id") //
                        && !property.getId().equals("name") //
                        && !property.getId().equals("tag")) {

                    description.append(separator);
                    description.append(" \"");

                    Object value = property.getValue();
                    if (value != null) {
                        description.append(value.toString());
                    }

                    description.append("\"");
                    separator = ",";
                }
            }

            description.append(" )");

            return description.toString();

        } else {
            return "";
        }
    }

    @Override
    public FieldType getResultType() {
        // Without a function the part's type is UNDEFINED.
        if (function != null) {
            return function.getResultType();
        } else {
            return FieldType.UNDEFINED;
        }
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // Marked invalid before the checks so any exception below leaves the flag false.
        setValid(false);

        FieldProviderUtil.validadeFieldProviderNode(this);

        if (function == null) {
            throw new InvalidNodeException(this, CoreBundle.getString("FunctionPart.MESSAGE_VALIDATE_FUNCTION_MUST_BE_DEFINED"));
        }

        // Example: HourFunction declares one input, so exactly one input definition is accepted;
        // zero or two fail here before any type check.
        if (getInputDefinitions().size() != function.getInputs().size()) {
            throw new InvalidNodeException(this, CoreBundle.getString("FunctionPart.MESSAGE_VALIDATE_NUMBER_OF_DEFINED_INPUT_DIFERENT_OF_NUMBER_OF_INPUT_FUNCTION"));
        }

        // Pairs definition i with function input i, so reordering definitions changes which types
        // are checked; a DATE_TIME field passes for HourFunction's input while a field of any
        // other type throws with the field and function names.
        for (int i = 0; i < getInputDefinitions().size(); i++) {
            InputDefinition inputDefinition = getInputDefinitions().get(i);
            if (!function.getInputs().get(i).getValidTypes().contains(inputDefinition.getField().getFieldType())) {
                throw new InvalidNodeException(this, CoreBundle.getString("FunctionPart.MESSAGE_VALIDATE_INVALID_FIELD_FOR_CURRENT_FUNCTION", inputDefinition.getField().getName(), function.getName()));
            }
        }

        setValid(true);
    }

    /*
     * Converte os valores antigos de ExpressionOperator para Operator.
     */
    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {

        // Legacy ExpressionOperator values map one-to-one onto Operator constants; an operator
        // value matching none of the five is not applied, and it is not passed to the superclass
        // either.
        if ("operator".equals(propertyId)) {

            if ("ExpressionOperator.NONE".equals(propertyValue)) {

                setOperator(Operator.NONE);
            } else if ("ExpressionOperator.SUM".equals(propertyValue)) {

                setOperator(Operator.SUM);
            } else if ("ExpressionOperator.SUBTRACT".equals(propertyValue)) {

                setOperator(Operator.SUBTRACT);
            } else if ("ExpressionOperator.MULTIPLY".equals(propertyValue)) {

                setOperator(Operator.MULTIPLY);
            } else if ("ExpressionOperator.DIVIDE".equals(propertyValue)) {

                setOperator(Operator.DIVIDE);
            }

        } else {
            // Every other property keeps the inherited upgrade handling.
            super.upgradeProperty(propertyId, propertyValue);
        }
    }

    /*
     * Limpa a tag das funções filhas.
     */
    @Override
    protected Node upgradeChildNode(Node childNode) {

        // Function children get any non-empty tag reset to an empty string and are returned as the
        // same instance; other child nodes use the inherited upgrade.
        if (childNode instanceof Function) {

            Function childFunction = (Function) childNode;
            if (childFunction.getTag() != null && !childFunction.getTag().isEmpty()) {
                childFunction.setTag("");
            }

            return childFunction;
        }

        return super.upgradeChildNode(childNode);
    }

    // Collects the function's own referenced fields first, then the field of each input
    // definition, skipping definitions whose field does not resolve.
    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
        if (function != null) {
            function.getRequiredFields(requiredFields);
        }

        for (InputDefinition inputDefinition : getInputDefinitions()) {
            Field field = inputDefinition.getField();
            if (field != null) {
                requiredFields.add(field);
            }
        }
    }

}
