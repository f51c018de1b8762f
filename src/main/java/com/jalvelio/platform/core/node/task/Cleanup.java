/*
 * Cleanup task node whose configuration is an editable list of CleanupItem children. Each item
 * names an element and, optionally, one of that element's filters. The class only exposes the list
 * and adds no validation of its own.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class Cleanup.
 *
 */

@ClassId("Cleanup")
@NodeSpecification(children = {
		@Child(classId = "CleanupItem", editable = true) },
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Cleanup_16x16.gif")
public final class Cleanup
	extends AbstractDocumentedTask
	implements Task {

	/** The items for cleanup. */
	@ChildNode(CleanupItem.class)
	private ListMap<CleanupItem> items;

	/**
	 * Gets the cleanup items.
	 *
	 * @return the cleanup items
	 */
	public ListMap<CleanupItem> getItems() {
		// The field itself is returned, not a copy, so callers that change the list change this
		// node's items.
		return items;
	}
}
