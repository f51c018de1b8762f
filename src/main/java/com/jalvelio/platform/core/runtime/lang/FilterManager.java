/*
 * Manages a filter node through the rule manager machinery. getFilter returns the managed
 * expression cast to Filter, which throws ClassCastException if the expression is of another kind.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "Filter", type = "Manager")
public class FilterManager<T extends Filter> extends RuleManager<Filter> {

	// /////////////////////////////////////////////////////////////////////////
	// Método utilizado para ler o filtro gerenciado.
	// /////////////////////////////////////////////////////////////////////////
	public Filter getFilter() {
		return (Filter) getExpression();
	}
}
