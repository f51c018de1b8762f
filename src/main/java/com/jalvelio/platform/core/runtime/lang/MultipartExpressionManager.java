/*
 * Compiles the node's expression parts into a Block when the node is set, and evaluates that block
 * on each call. When the node's declared result type is SMALLINT or BIGINT, a Double result is
 * narrowed to int or long.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.lang.MultipartExpression;
import com.jalvelio.platform.core.runtime.Data;

public abstract class MultipartExpressionManager<T extends MultipartExpression> extends AbstractExpressionManager<T> {

	private Block compiledBlock;

	public MultipartExpression getExpression() {
		return getNode();
	}

	@Override
	public void setNode(T node) {
		super.setNode(node);
		// Compilation happens once per setNode, so evaluate depends on a node having been set
		// first; until then compiledBlock is null.
		this.compiledBlock = ExpressionCompiler.compile(getExpression().getParts());
	}

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Object result = this.compiledBlock.evaluate(data, referenceTime);
		// intValue truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
		if (getNode().getResultType() == FieldType.SMALLINT && result instanceof Double) {
			// Integer result types are returned as integers, not doubles
			return ((Double) result).intValue();
		}
		else if (getNode().getResultType() == FieldType.BIGINT && result instanceof Double) {
			// Double.longValue also truncates, and values beyond the long range saturate, so 1e20
			// becomes Long.MAX_VALUE.
			return ((Double) result).longValue();
		}
		return result;
	}

}
