package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.lang.Filter;

public interface Subset extends PersistableNode {

	/**
	 * Property ids for the subset's element and filter references.
	 */
	public static final String PROP_ELEMENT_ID = "elementId";

	public static final String PROP_FILTER_ID = "filterId";

	/**
	 * Gets the element which corresponds to this subset.
	 */
	Element getElement();

	/**
	 * Gets the filter for this subset.
	 */
	Filter getFilter();

}
