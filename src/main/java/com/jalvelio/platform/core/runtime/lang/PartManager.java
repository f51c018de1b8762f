/*
 * Base for managers of single expression parts that act as leaf Blocks. They expose no child
 * blocks, take their result type and operator from the part node, and leave the two-argument
 * evaluate to subclasses.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;

import java.util.Collections;
import java.util.List;

public abstract class PartManager<T extends Part> extends AbstractManager<T> implements Manager<T>, Block {

	public T getPart() {
		return getNode();
	}

	@Override
	public List<Block> getBlocks() {
		// A part is a leaf in the block tree, so this is always an empty immutable list.
		return Collections.emptyList();
	}


	@Override
	public FieldType getResultType() {
		return getPart().getResultType();
	}

	@Override
	public Operator getOperator() {
		return getPart().getOperator();
	}


	public Object evaluate(Data inputData) {
		// Uses the current wall-clock time as the reference time.
		return evaluate(inputData, System.currentTimeMillis());
	}

	@Override
	public abstract Object evaluate(Data inputData, long referenceTime);


}
