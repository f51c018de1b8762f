/*
 * Date-time function node whose result type is always DATE_TIME; it inherits its inputs and
 * properties from DateTimeFunction.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ToDateTimeFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png")
public class ToDateTimeFunction extends DateTimeFunction {

    public FieldType getResultType() {
        return FieldType.DATE_TIME;
    }

}
