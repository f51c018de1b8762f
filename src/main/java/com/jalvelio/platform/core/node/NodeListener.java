/*
 * Callback that receives each NodeEvent: property change, child added or removed.
 */
package com.jalvelio.platform.core.node;

public interface NodeListener {
	void changed(NodeEvent nodeEvent);
}
