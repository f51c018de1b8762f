/*
 * Computes a ValueDynamicField's value by evaluating the node's Value against a data row. The
 * result is converted with ElementFieldUtil.parseFieldValue for this field. init creates the value
 * manager, so it must run before evaluate.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.ValueDynamicField;
import com.jalvelio.platform.core.node.lang.Value;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.ValueManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="ValueDynamicField", type="Manager")
public class ValueDynamicFieldManager extends DynamicFieldManager<ValueDynamicField> {
	private ValueManager<Value> valueManager;
	
	@Override
	protected void init() {
		super.init();
		
		this.valueManager = (ValueManager)ManagerFactory.newInstance(getNode().getValue());
	}
	
	public Object evaluate(Data data) {
		Object value = this.valueManager.evaluate(data);
		return ElementFieldUtil.parseFieldValue(getNode(), value);
	}
}
