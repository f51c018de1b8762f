/*
 * Function node that takes one date-time input and declares SMALLINT as its result type. The input
 * is appended after any inputs the superclass creates in initInputs, and its label comes from the
 * resource bundle. It reports no required fields.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("YearFunction")
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png",
    tags = "singleInput"
)
public class YearFunction extends Function {
    
    @Override
    public void initInputs() {
        super.initInputs();
        getInputs().add(new Input(CoreBundle.getString("YearFunction.INPUT"), FieldType.DATE_TIME));
    }
    
    @Override
    public FieldType getResultType() {
        return FieldType.SMALLINT;
    }
    
    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
        // no required fields
    }
    
}
