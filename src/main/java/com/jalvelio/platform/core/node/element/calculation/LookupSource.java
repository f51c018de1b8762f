package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * The fields and elements to search in a lookup.
 * 
 * Example:
 * Assume we are looking for the interest rate on a bond used in a financial instruments element.
 * Assume we have a interests element with an "interestRate" field, and a "quoteDate" date field.
 * Then, set the sourceEntity to "interests", filter to an "interest rate filter" we define,
 * the source field to "interestRate", and link field to a "bonds" link field on the "interests element".
 */
@ClassId("LookupSource")
@NodeSpecification
public class LookupSource extends AbstractNode {
	/** The source entity. The entity from which to pull data. */
	public static final String PROP_SOURCE_ENTITY_ID = "sourceEntityId";
	/**
	 * The source filter. Optional. If null, no filtering is used to restrict
	 * which records are looked up.
	 */
	public static final String PROP_SOURCE_FILTER_ID = "sourceFilterId";
	/** The field within the sourceEntity which points to the element that contains the lookup. */
	public static final String PROP_LINK_FIELD_ID = "linkFieldId";
	/** The field within the sourceEntity from which to pull data. */
	public static final String PROP_SOURCE_FIELD_ID = "sourceFieldId";

	/**
	 * The ID of the source entity. The entity from which to pull data.
	 */
	private String sourceEntityId;
	/**
	 * The source filter. Optional. If null, no filtering is used to restrict
	 * which records are looked up.
	 */
	private String sourceFilterId;
	/** The field within the sourceEntity which points to the element that contains the lookup. */
	private String linkFieldId;
	/** The field within the sourceEntity from which to pull data. */
	private String sourceFieldId;
	/**
	 * These four references are filled lazily, and only while the node is optimized. Each ID
	 * setter clears its own cache, and initOptimized clears all four.
	 */
	private Entity cachedSourceEntity;
	private Filter cachedSourceFilter;
	private LinkField cachedLinkField;
	private ElementField cachedSourceField;

	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;
		/** Read-only display of the node name. */
		prop = new Property("name", PropertyType.TEXT) {
			@Override
			protected Object doGetValue() {
				return LookupSource.this.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("LookupSource.PROP_NAME"));
		getProperties().add(prop);

		/**
		 * The entity from which to pull data. Defaults to being blank. "" is a
		 * valid entry.
		 */
		prop = new Property(PROP_SOURCE_ENTITY_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return sourceEntityId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sourceEntityId = (String) newValue;
				// Clearing the cache makes the next getSourceEntity() in optimized mode resolve
				// the new ID.
				cachedSourceEntity = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				// Editors receive the resolved Entity rather than the raw ID string.
				return getSourceEntity();
			}
		};
		prop.setName(CoreBundle.getString("LookupSource.PROP_SOURCE_ENTITY_ID"));
		getProperties().add(prop);

		/**
		 * The filter to be applied to the source entity to restrict which
		 * records are searched. Defaults to being blank. "" is a valid entry.
		 */
		prop = new Property(PROP_SOURCE_FILTER_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return sourceFilterId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sourceFilterId = (String) newValue;
				cachedSourceFilter = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getSourceFilter();
			}
		};
		prop.setName(CoreBundle
				.getString("LookupSource.PROP_SOURCE_FILTER_ID"));
		prop.setRequired(false);
		getProperties().add(prop);

		/**
		 * The field within the source entity which points to the element that
		 * contains the lookup.
		 */
		prop = new Property(PROP_LINK_FIELD_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return linkFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				linkFieldId = (String) newValue;
				cachedLinkField = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getLinkField();
			}
		};
		prop.setName(CoreBundle
				.getString("LookupSource.PROP_LINK_FIELD_ID"));
		getProperties().add(prop);
		
		/** The source field within the entity to be looked up. */
		prop = new Property(PROP_SOURCE_FIELD_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return sourceFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sourceFieldId = (String) newValue;
				cachedSourceField = null;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getSourceField();
			}

			@Override
			public boolean isEnabled() {
				// The parent lookup decides whether this field is enabled and whether it is
				// required. With no parent lookup it is disabled and not required.
				Lookup lookup = getLookup();
				if (lookup != null) {
					return lookup.isLookupSourceFieldEnabled();
				}
				return false;
			}
			
			@Override
			public boolean isRequired() {
				Lookup lookup = getLookup();
				if (lookup != null) {
					return lookup.isLookupSourceFieldRequired();
				}
				return false;
			}
		};
		prop.setName(CoreBundle.getString("LookupSource.PROP_SOURCE_FIELD_ID"));
		// The isRequired() override above answers from the lookup, not from this flag.
		prop.setRequired(false);
		getProperties().add(prop);
	}
	
	@Override
	protected void initOptimized() {
		// This drops any reference resolved before optimization, so each one is resolved again on
		// first use.
		cachedSourceEntity = null;
		cachedSourceFilter = null;
		cachedLinkField = null;
		cachedSourceField = null;
		super.initOptimized();
	}

	@Override
	public String getName() {
		// With a parent lookup the name joins the spec name and the lookup name through a bundle
		// pattern. Otherwise it is just the spec name.
		Lookup lookup = getLookup();
		if (lookup != null) {
			return CoreBundle.getString(
					"LookupSource.name", getSpec().getName(),
					lookup.getName());
		}
		return getSpec().getName();
	}

	public Entity getSourceEntity() {
		// Optimized mode queries the registry once and reuses the result. Unoptimized mode
		// resolves on every call. A null result is not cached, so an unresolved ID is retried on
		// each call.
		if (isOptimized()) {
			if (cachedSourceEntity == null) {
				cachedSourceEntity = (Entity) getNodeRegistry().getNode(
						sourceEntityId);
			}
			return cachedSourceEntity;
		} else {
			return (Entity) getNodeRegistry().getNode(sourceEntityId);
		}
	}

	public Filter getSourceFilter() {
		if (isOptimized()) {
			if (cachedSourceFilter == null) {
				// The filter is looked up by ID among the source entity's own filters, so it must
				// belong to that entity.
				cachedSourceFilter = getSourceEntity().getFilters().getById(sourceFilterId);
			}
			return cachedSourceFilter;
		} else {
			if (getSourceEntity() == null) {
				return null;
			}
			return getSourceEntity().getFilters().getById(sourceFilterId);
		}
	}
	
	public LinkField getLinkField() {
		if (isOptimized()) {
			if (cachedLinkField == null) {
				// The cast expects the ID to name a LinkField on the source entity.
				cachedLinkField = (LinkField) getSourceEntity().getFieldById(linkFieldId);
			}
			return cachedLinkField;
		} else {
			if (getSourceEntity() == null) {
				return null;
			}
			return (LinkField) getSourceEntity().getFieldById(linkFieldId);
		}
	}

	public ElementField getSourceField() {
		if (isOptimized()) {
			if (cachedSourceField == null) {
				// As with the other caches, a null result is not kept and is looked up again on
				// the next call.
				cachedSourceField = doGetSourceField();
			}
			return cachedSourceField;
		} else {
			return doGetSourceField();
		}
	}

	/**
	 * Both modes use this method. It returns null when the source entity does not resolve.
	 */
	private ElementField doGetSourceField() {
		Entity sourceEntity = getSourceEntity();
		if (sourceEntity != null) {
			return sourceEntity.getFieldById(sourceFieldId);
		}
		return null;
	}

	public void setSourceEntity(Entity sourceEntity) {
		// Null is stored as "", so these setters never store a null ID. Every setter goes through
		// the Property, so doSetValue also clears the matching cache.
		if (sourceEntity == null) {
			setSourceEntityId("");
		} else {
			setSourceEntityId(sourceEntity.getId());
		}
	}

	public void setSourceFilter(Filter sourceFilter) {
		if (sourceFilter == null) {
			setSourceFilterId("");
		} else {
			setSourceFilterId(sourceFilter.getId());
		}

	}

	public void setLinkField(LinkField linkField) {
		if (linkField == null) {
			setLinkFieldId("");
		} else {
			setLinkFieldId(linkField.getId());
		}
	}

	public void setSourceField(ElementField sourceField) {
		if (sourceField == null) {
			setSourceFieldId("");
		} else {
			setSourceFieldId(sourceField.getId());
		}
	}

	public Lookup getLookup() {
		// The cast requires the parent to be a Lookup or null. Any other parent type throws
		// ClassCastException.
		return (Lookup) getParent();
	}

	protected String getSourceEntityId() {
		return sourceEntityId;
	}

	protected String getSourceFilterId() {
		return sourceFilterId;
	}
	
	protected String getLinkFieldId() {
		return linkFieldId;
	}
	
	protected String getSourceFieldId() {
		return sourceFieldId;
	}

	protected void setSourceFilterId(String newVal) {
		// Writing through the Property instead of the field keeps cache clearing in one place.
		getProperties().getById(LookupSource.PROP_SOURCE_FILTER_ID).setValue(newVal);
	}

	protected void setSourceEntityId(String newVal) {
		getProperties().getById(LookupSource.PROP_SOURCE_ENTITY_ID).setValue(newVal);
	}
	
	protected void setLinkFieldId(String newVal) {
		getProperties().getById(LookupSource.PROP_LINK_FIELD_ID).setValue(newVal);
	}
	
	protected void setSourceFieldId(String newVal) {
		getProperties().getById(LookupSource.PROP_SOURCE_FIELD_ID).setValue(newVal);
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// Each reference property has its own list of choices. Any other ID falls back to the
		// superclass.
		if (propertyId.equals(LookupSource.PROP_SOURCE_ENTITY_ID)) {
			return getPossibleSourceEntities();
		} else if (propertyId.equals(LookupSource.PROP_SOURCE_FILTER_ID)) {
			return getPossibleSourceFilters();
		} else if (propertyId.equals(PROP_LINK_FIELD_ID)) {
				return getPossibleLinkFields();
		} else if (propertyId.equals(LookupSource.PROP_SOURCE_FIELD_ID)) {
			return getPossibleSourceFields();
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	/** Returns the valid options for source entities. */
	public ListMap<Entity> getPossibleSourceEntities() {
		// This requires a parent lookup. Its element is cast to Entity.
		ListMap<Entity> possibleEntities = ElementUtil
				.getAncestorLinkedElementsOfSameType(((Entity) getLookup().getElement()));
		return ListMaps.unmodifiableListMap(possibleEntities);
	}

	public ListMap<Filter> getPossibleSourceFilters() {
		// With no source entity there is nothing to choose from, so the list is empty.
		if (getSourceEntity() == null) {
			return ListMaps.emptyListMap();
		}
		return ListMaps.unmodifiableListMap(getSourceEntity().getFilters());
	}

	/**
	 * Returns link fields contained by the source entity which point to the element containing the lookup.
	 * 
	 * @return the valid options for the link field.
	 */
	public ListMap<ElementField> getPossibleLinkFields() {
		if (getSourceEntity() == null) {
			return ListMaps.emptyListMap();
		}
		ListMap<ElementField> possibleLinks = new ArrayListMap<ElementField>();
		possibleLinks.addAll(ElementUtil.getAncestorLinkFields(getSourceEntity(), getLookup().getElement()));
		return ListMaps.unmodifiableListMap(possibleLinks);
	}
	
	/**
	 * Returns the possible source fields, as determined by the owning lookup.
	 * @see Lookup#getPossibleSourceFieldsForSource(LookupSource)
	 */
	public ListMap<ElementField> getPossibleSourceFields() {
		// The owning lookup decides which fields qualify, so each Lookup subclass can restrict
		// them differently.
		return getLookup().getPossibleSourceFieldsForSource(this);
	}
}
