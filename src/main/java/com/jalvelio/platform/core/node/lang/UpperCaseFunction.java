/*
 * Function node with one STRING input and a STRING result, tagged singleInput; it adds no
 * properties and no required fields.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("UpperCaseFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_String_16x16.png",
        tags = "singleInput")
public class UpperCaseFunction extends Function {

    @Override
    public void initInputs() {
        super.initInputs();

        // The single STRING input holding the text.
        getInputs().add(new Input(CoreBundle.getString("UpperCaseFunction.INPUT_Text"), FieldType.STRING));
    }

    public FieldType getResultType() {
        return FieldType.STRING;
    }

    /**
     * Leaves the given map unchanged.
     */
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
