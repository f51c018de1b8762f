/*
 * Returns a constant: init reads the function's parsed value once, and every evaluation returns
 * that same object whatever the data or time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ValueFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ValueFunction", type = "Manager")
@Deprecated
public class ValueFunctionManager extends FunctionManager<ValueFunction> implements Manager<ValueFunction> {
	
	private Object constantValue = null; 
	
	@Override
	protected void init() {
		super.init();
		// init must run before evaluate; until then constantValue is null.
		this.constantValue = getFunction().getParsedValue();
	}	

	@Override
	public Object evaluate(Data data, long referenceTime) {
		return this.constantValue;
	}
}
