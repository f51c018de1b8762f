/*
 * A function node with two inputs, a numeric field and a grouping field that accepts any of the
 * listed types, whose result is always NUMBER.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("AccumulationFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_Number_16x16.png")
public class AccumulationFunction extends Function {

    @Override
    public void initInputs() {
        super.initInputs();
        // Both inputs are added after whatever the superclass creates in initInputs. The numeric
        // input accepts only BIGINT, SMALLINT and NUMBER.
        getInputs().add(new Input(CoreBundle.getString("AccumulationFunction.INPUT_NUMERIC_FIELD"), FieldType.BIGINT, FieldType.SMALLINT, FieldType.NUMBER));
        getInputs().add(new Input(CoreBundle.getString("AccumulationFunction.INPUT_GROUP_FIELD"), FieldType.BIGINT, FieldType.SMALLINT, FieldType.NUMBER, FieldType.BOOLEAN, FieldType.DATE_TIME, FieldType.STRING, FieldType.OBJECT));
    }

    @Override
    public FieldType getResultType() {
        return FieldType.NUMBER;
    }

    /**
     * The list is left untouched, so this function adds no required fields of its own.
     */
    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }
}
