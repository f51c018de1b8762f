/*
 * Function node that takes one BIGINT input and returns DATE_TIME; it adds no properties of its
 * own and is tagged singleInput in its node specification.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("UnixToDateTimeFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png",
        tags = "singleInput")
public class UnixToDateTimeFunction extends Function {

    @Override
    public void initInputs() {
        super.initInputs();

        // The only input this class adds, typed BIGINT.
        getInputs().add(new Input(CoreBundle.getString("UnixToDateTimeFunction.INPUT_Campo"), FieldType.BIGINT));
    }

    public FieldType getResultType() {
        return FieldType.DATE_TIME;
    }

    /**
     * Leaves the given map unchanged.
     */
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
