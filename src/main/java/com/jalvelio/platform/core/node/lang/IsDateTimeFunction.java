/*
 * A date-time function node whose result type is boolean; everything else is inherited from
 * DateTimeFunction.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("IsDateTimeFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png")
public class IsDateTimeFunction extends DateTimeFunction {

	@Override
	public FieldType getResultType() {
		return FieldType.BOOLEAN;
	}

}
