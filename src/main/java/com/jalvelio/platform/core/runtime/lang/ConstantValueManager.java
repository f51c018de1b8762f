/*
 * Returns a fixed value: setNode caches the node's parsed value once, and evaluate returns that
 * same object on every call, ignoring the data and the reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ConstantValue;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ConstantValue", type = "Manager")
public class ConstantValueManager extends AbstractExpressionManager<ConstantValue> implements ValueManager<ConstantValue> {

    private Object parsedValue;

    @Override
    public void setNode(ConstantValue node) {
        super.setNode(node);
        parsedValue = node.getParsedValue();
    }

    @Override
	public Object evaluate(Data data, long referenceTime) {
		return parsedValue;
	}
	
}
