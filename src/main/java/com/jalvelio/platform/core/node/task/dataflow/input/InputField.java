/*
 * Base for fields fed by a data input, persisted as nodes; each subclass defines whether it is
 * enabled.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.AbstractPersistableNode;
import com.jalvelio.platform.core.node.Field;

public abstract class InputField extends AbstractPersistableNode implements Field {

    public abstract boolean isEnabled();

}
