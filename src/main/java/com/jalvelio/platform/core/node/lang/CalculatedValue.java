/*
 * A multipart expression built from value, field, function and condition parts. It supplies a
 * short description and the localized messages its superclass uses when validation finds no parts
 * or a part without an operator.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Implementação de uma expressão valor calculado.
 *
 *
 */
@ClassId("CalculatedValue")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/CalculatedValue_16x16.png",
        children = {
            @Child(classId = "ValuePart", editable = true),
            @Child(classId = "FieldPart", editable = true),
            @Child(classId = "FunctionPart", editable = true),
            @Child(classId = "ConditionPart", editable = true)
        }
)
public class CalculatedValue extends MultipartExpression<Part> implements Value {

    /**
     * Construtor padrão.
     */
    public CalculatedValue() {
    }

    @Override
    public String getDescription() {
        // With zero parts the description is empty. With one part it is that part's own
        // description, for example a field's description. With two or more parts it is the generic
        // expression tag.
        String desc = "";
        if (getParts().size() > 1) {
            desc = CoreBundle.getString("CalculatedValue.EXPRESSION_TAG");
        } else if (getParts().size() == 1) {
            desc = getParts().getFirst().getDescription();
        }

        return desc;

    }

    @Override
    protected String getEmptyPartsInvalidNodeExceptionMsg() {
        // Shown when the expression has no parts at all.
        return CoreBundle.getString("CalculatedValue.MESSAGE_VALIDATE_EMPTY_PARTS");
    }

    @Override
    protected String getMissingPartOperatorInvalidNodeExceptionMsg() {
        // Shown when a part is missing the operator that joins it to its neighbour.
        return CoreBundle.getString("CalculatedValue.MESSAGE_VALIDATE_MISSING_PART_OPERATOR");
    }
}
