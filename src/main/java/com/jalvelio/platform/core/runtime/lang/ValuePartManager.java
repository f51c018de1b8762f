/*
 * Returns a fixed value: setNode caches the part's parsed value and evaluate returns it regardless
 * of data or reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ValuePart;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ValuePart", type = "Manager")
public class ValuePartManager extends PartManager<ValuePart> {

	private Object parsedValue;

	@Override
	public void setNode(ValuePart node) {
		super.setNode(node);
		// Re-read on each setNode call, so replacing the node refreshes the cached value.
		parsedValue = getPart().getParsedValue();
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		return parsedValue;
	}

}
