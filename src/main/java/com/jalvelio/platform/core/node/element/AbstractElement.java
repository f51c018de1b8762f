/*
 * Base for elements that expose their fields through `getFields` and `getFieldById`, while
 * subclasses supply the actual lookups in `doGetFields` and `doGetFieldById`. When the node is
 * optimized, results are memoized in three caches: one by scope, one by scope and field class, and
 * one by id. When it is not optimized, every call goes straight to the subclass.
 * `ElementFieldProvider` wraps the element so that the field-provider machinery reads fields
 * through these same cached methods.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractPersistableNode;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractElement extends AbstractPersistableNode implements Element {

	/**
	 * The default provider delegates back to this element, so provider lookups share the caches
	 * below. A replacement set through `setFieldProvider` does not.
	 */
	private FieldProvider fieldProvider = new ElementFieldProvider(this);

	/**
	 * Each scope's list is wrapped as unmodifiable before it is stored.
	 */
	private Map<FieldScope, ListMap<ElementField>> cachedFieldsByScope;
	/**
	 * Filtered lists keyed first by scope, then by the requested field class.
	 */
	private Map<FieldScope, Map<Class, ListMap<ElementField>>> cachedFieldsByScopeByClass;
	/**
	 * Holds fields found one at a time by id, used only until the full `ALL` list has been cached.
	 */
	private ListMap<ElementField> cachedFieldsById;

	@Override
	public FieldProvider getFieldProvider() {
		return fieldProvider;
	}

	@Override
	public void setFieldProvider(FieldProvider fieldProvider) {
		this.fieldProvider = fieldProvider;
	}

	@Override
	protected void initOptimized() {
		super.initOptimized();
		// The caches are created only here, so the optimized branches below depend on this having
		// run.
		cachedFieldsByScope = new EnumMap<>(FieldScope.class);
		cachedFieldsByScopeByClass = new EnumMap<>(FieldScope.class);
		cachedFieldsById = new ArrayListMap<>();
	}

	@Override
	public ListMap<ElementField> getFields() {
		return getFields(FieldScope.ALL);
	}

	@Override
	public ListMap<ElementField> getFields(FieldScope scope) {
		ListMap<ElementField> fields = null;
		if (isOptimized()) {
			fields = cachedFieldsByScope.get(scope);
			if (fields == null) {
				// The first request for a scope fills the cache; later calls return the same
				// wrapped instance.
				fields = ListMaps.unmodifiableListMap(doGetFields(scope));
				cachedFieldsByScope.put(scope, fields);
			}
		}
		else {
			fields = ListMaps.unmodifiableListMap(doGetFields(scope));
		}
		return fields;
	}

	/**
	 * Builds the subset of `getFields(scope)` whose members are instances of `fieldClass`, so
	 * subclasses of the class match too. An empty result is still cached, because the empty list
	 * is stored before filtering.
	 */
	@Override
	public ListMap<ElementField> getFields(FieldScope scope, Class<? extends ElementField> fieldClass) {
		boolean cached = false;
		ListMap<ElementField> fields = null;
		if (isOptimized()) {
			// retrieves field map using scope
			Map<Class, ListMap<ElementField>> fieldsByClass = cachedFieldsByScopeByClass.get(scope);
			// if there is no field map using this scope, creates it
			if (fieldsByClass == null) {
				fieldsByClass = new HashMap<>();
				cachedFieldsByScopeByClass.put(scope, fieldsByClass);
			}
			// retrieves field list using field class
			fields = fieldsByClass.get(fieldClass);
			// if there is no field list using this field class, creates it
			if (fields == null) {
				fields = new ArrayListMap<>();
				fieldsByClass.put(fieldClass, fields);
			}
			else {
				cached = true;
			}
		}
		else {
			fields = new ArrayListMap<>();
		}
		// if filtered list is not cached, start creating it
		if (!cached) {
			// Goes through the scope cache, so the unfiltered list is also memoized when
			// optimized.
			ListMap<ElementField> originalFields = getFields(scope);
			// filters the fields by the requested class
			for (ElementField field : originalFields) {
				if (fieldClass.isInstance(field)) {
					fields.add(field);
				}
			}
		}

		return fields;
	}
	
	@Override
	public ElementField getFieldById(String id) {
		if (isOptimized()) {
			// Once the `ALL` scope has been cached, ids are resolved from it and the per-id cache
			// is no longer consulted.
			ListMap<ElementField> cachedAllfields = cachedFieldsByScope.get(FieldScope.ALL);
			if (cachedAllfields == null) {
				ElementField field = cachedFieldsById.getById(id);
				if (field == null) {
					field = doGetFieldById(id);
					// Misses are not cached, so an unknown id calls `doGetFieldById` again on
					// every request.
					if (field != null) {
						cachedFieldsById.add(field);
					}
				}
				return field;
			}
			else {
				return cachedAllfields.getById(id);
			}
		}
		else {
			return doGetFieldById(id);
		}
	}

	protected abstract ElementField doGetFieldById(String id);

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		// Marks the node invalid before field-provider validation. If that throws
		// `InvalidNodeException`, the node stays invalid, and `setValid(true)` runs only on
		// success.
		setValid(false);
		FieldProviderUtil.validadeFieldProviderNode(this);
		setValid(true);
	}

	protected abstract ListMap<ElementField> doGetFields(FieldScope scope);

	@Override
	public String searchProperties(String expression) {
		return super.searchProperties(expression);
	}

}
