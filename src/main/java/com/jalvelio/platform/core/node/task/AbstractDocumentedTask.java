/*
 * Base class for task nodes that carry documentation. Every task reports itself as non-exclusive.
 * Property search is passed straight to the documented-node parent; subclasses call it first and
 * check their own fields only when it returns null.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.AbstractDocumentedNode;
import com.jalvelio.platform.core.node.DocumentedNode;

/**
 * The Class AbstractDocumentedTask.
 * 
 */

public abstract class AbstractDocumentedTask extends AbstractDocumentedNode
	implements Task, DocumentedNode {

	/* (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.task.Task#isExclusive()
	 */
	@Override
	public boolean isExclusive() {
		// Subclasses that do not override this are treated as non-exclusive.
		return false;
	}

    /* (non-Javadoc)
     * @see com.jalvelio.platform.core.node.AbstractNode#searchProperties(java.lang.String)
     */
    @Override
    public String searchProperties(String text) {
    	String propertyId = super.searchProperties(text);
    	
    	return propertyId;
    }
}
