/*
 * Base for function managers. setNode stores the function node, sizes an input array to the node's
 * input count and then calls init, so subclasses build their per-node state there. Callers fill
 * the slots with setInputValue before evaluate, which reads them back through getInputValue.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Function;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;

public abstract class FunctionManager<T extends Function> extends AbstractManager<T> implements Manager<T> {

	private Object[] inputValues;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	public FunctionManager() {
		// The array is empty until setNode runs, so reading or writing any slot before then throws
		// ArrayIndexOutOfBoundsException.
		inputValues = new Object[0];
	}

	public void setNode(T node) {
		super.setNode(node);
		if (node != null)
			this.inputValues = new Object[node.getInputs().size()];
		else
			this.inputValues = new Object[0];
		// Called after the array is resized, so init overrides can rely on getFunction; it runs
		// again on every setNode.
		init();
	}

	@SuppressWarnings("unchecked")
	public T getFunction() {
		return getNode();
	}

	public void setInputValue(int inputIndex, Object value) {
		this.inputValues[inputIndex] = value;
	}

	public Object getInputValue(int inputIndex) {
		return this.inputValues[inputIndex];
	}

	protected void init() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Métodos para avalicação das funções.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public final Object evaluate(Data data) {
		return evaluate(data, System.currentTimeMillis());
	}

	public abstract Object evaluate(Data data, long referenceTime);
}
