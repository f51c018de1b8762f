package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

public class SubsetUtil {

	private SubsetUtil() {

	}

	/**
	 * Obtains the subsets which correspond to this element.
	 * 
	 * @return the subsets that correspond to this element
	 */
	public static ListMap<Subset> getElementSubsets(Element element) {
		ListMap<Subset> views = new ArrayListMap<>();

		// Scans every subset in the registry and matches by element id. A subset whose element is
		// null throws NullPointerException here.
		for (Subset view : element.getNodeRegistry().getNodes(Subset.class)) {
			if (view.getElement().getId().equals(element.getId())) {
				views.add(view);
			}
		}

		return views;
	}
}
