/*
 * Contract for nodes that own fields and filters. Fields can be read all at once, by scope, by
 * scope and field class, or individually by id. An element is also persistable and searchable, and
 * it acts as a field provider.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.SearchableNode;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.ListMap;

public interface Element extends PersistableNode, SearchableNode, FieldProviderNode {

	public ListMap<Filter> getFilters();
	public ElementField getFieldById(String fieldId);
	public ElementField getModificationDateField();

	public ListMap<ElementField> getFields();
	public ListMap<ElementField> getFields(FieldScope scope);
	public ListMap<ElementField> getFields(FieldScope scope, Class<? extends ElementField> fieldClass);

	/**
	 * Scopes that select which fields `getFields` returns. `ALL` is the default used by the
	 * no-argument overload.
	 */
	public enum FieldScope {
		ALL, ROOT, ROOT_LINK, LEAF, PERSISTED
	}

}
