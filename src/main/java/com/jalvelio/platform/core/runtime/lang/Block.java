/*
 * Tree node evaluated against data at a reference time, exposing its operator, declared result
 * type and nested blocks.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.runtime.Data;

import java.util.List;

public interface Block {
	public Operator getOperator();

	public FieldType getResultType();

	List<Block> getBlocks();

	Object evaluate(Data data, long referenceTime);
}
