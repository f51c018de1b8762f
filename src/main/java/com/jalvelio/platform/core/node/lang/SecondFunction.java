/*
 * SecondFunction is a function node tagged singleInput. It takes one DATE_TIME input and declares
 * a SMALLINT result, with no required fields of its own.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("SecondFunction")
@NodeSpecification(defaultSmallIconPath =
        "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png",
        tags = "singleInput")
public class SecondFunction extends Function {

    @Override
    public void initInputs() {
        super.initInputs();
        // This input is created with a single FieldType, unlike the EnumSet used by the string
        // functions.
        getInputs().add(new Input(CoreBundle.getString("SecondFunction.INPUT"), FieldType.DATE_TIME));
    }

    @Override
    public FieldType getResultType() {
        return FieldType.SMALLINT;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
