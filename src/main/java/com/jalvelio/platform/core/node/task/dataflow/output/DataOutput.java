/*
 * Abstract subtype of DataStep that adds no members; ElementDataOutput extends it.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;

public abstract class DataOutput extends DataStep {
}
