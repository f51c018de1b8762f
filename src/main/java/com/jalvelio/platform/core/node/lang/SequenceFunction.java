/*
 * SequenceFunction is a function node with no inputs of its own and no required fields. Its
 * declared result is BIGINT.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("SequenceFunction")
@NodeSpecification(defaultSmallIconPath =
        "/com/jalvelio/platform/core/resource/images/FunctionCategory_Number_16x16.png")
public class SequenceFunction extends Function {

    @Override
    public FieldType getResultType() {
        return FieldType.BIGINT;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
