/*
 * Base for global storage nodes; each subclass reports whether it is embedded and internal.
 */
package com.jalvelio.platform.core.node.storage;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.GlobalNode;

public abstract class Storage extends AbstractNode implements GlobalNode {
	
	
	public abstract boolean isEmbedded();
	public abstract boolean isInternal();


}
