/*
 * Evaluates a calculated field: when the node is set, it builds a manager for the field's
 * calculated value, and each evaluate call delegates to that manager.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.CalculatedField;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "CalculatedField", type = "Manager")
public class CalculatedFieldManager extends AbstractManager<CalculatedField> {

    private CalculatedValueManager valueManager;

    @Override
    public void setNode(CalculatedField node) {
        super.setNode(node);

        valueManager = (CalculatedValueManager) ManagerFactory.newInstance(node.getCalculatedValue());
    }
	
	public Object evaluate(Data data) {
	    // setNode must run before this, since the value manager is created there.
	    return valueManager.evaluate(data);
	}
}
