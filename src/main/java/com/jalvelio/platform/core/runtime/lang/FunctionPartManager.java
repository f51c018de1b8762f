/*
 * Evaluates a function call inside an expression. setNode creates a manager for the part's
 * function. Each evaluate copies the data fields named by the part's input definitions into that
 * manager's input slots, in order, then delegates to it with the same reference time.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.lang.InputDefinition;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FunctionPart", type = "Manager")
public class FunctionPartManager extends PartManager<FunctionPart> {

	private FunctionManager functionManager;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public void setNode(FunctionPart node) {
		super.setNode(node);
		// Replaces any previous function manager, so the input slots it holds belong to this
		// part's current function.
		functionManager = (FunctionManager) ManagerFactory.newInstance(getPart().getFunction());
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação da função.
	// //////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	public Object evaluate(Data data, long referenceTime) {
		for (int i = 0; i < getPart().getInputDefinitions().size(); i++) {
			InputDefinition inputDefinition = getPart().getInputDefinitions().get(i);
			Object inputValue = data.getFieldValue(inputDefinition.getField());
			// Slot i takes the field of definition i; an index past the function's input count
			// throws ArrayIndexOutOfBoundsException.
			functionManager.setInputValue(i, inputValue);
		}
		return functionManager.evaluate(data, referenceTime);
	}
}
