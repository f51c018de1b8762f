/*
 * Evaluates a calculated value through the inherited multipart evaluation, supplying the current
 * system time as the reference time when only data is given.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "CalculatedValue", type = "Manager")
public class CalculatedValueManager extends 
            MultipartExpressionManager<CalculatedValue> implements 
            ValueManager<CalculatedValue> {

	@Override
	public Object evaluate(Data data) {
		return super.evaluate(data, System.currentTimeMillis());
	}
}
