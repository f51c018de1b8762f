package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * The Class CleanupItem.
 * 
 */

@ClassId("CleanupItem")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/CleanupItem_16x16.gif")
public final class CleanupItem
	extends AbstractNode
	implements Node {

	/** The <b>elementId</b> property name. */
	public static final String PROP_ELEMENT_ID = "elementId";
	
	/** The <b>filterId</b> property name. */
	public static final String PROP_FILTER_ID = "filterId";

	/** The element identifier. */
	private String elementId;

	/** The filter identifier. */
	private String filterId;
	
	/**
	 * The cached element resolved from its identifier.
	 */
	private Element cachedElement;
	
	/**
	 * The cached filter resolved from its identifier.
	 */
	private Filter cachedFilter;
	
	/* (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// The name comes from the referenced element. Setting it does nothing, so the property is
		// made read-only and disabled.
		prop = new Property("name", PropertyType.TEXT) {
			@Override
			protected Object doGetValue() {
				return CleanupItem.this.getName();
			}
			@Override
			protected void doSetValue(Object newValue) {
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("CleanupItem.PROP_NAME"));
		getProperties().add(prop);
		
		prop = new Property(PROP_ELEMENT_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return elementId;
			}
			@Override
			protected void doSetValue(Object newValue) {
				elementId = (String)newValue;
				// Clears the cache so the next getElement call resolves the new identifier instead
				// of returning the old element.
				cachedElement = null;
			}
			@Override
			public Identifiable getIdentifiableValue() {
				return getElement();
			}
		};
		prop.setName(CoreBundle.getString("CleanupItem.PROP_ELEMENT_ID"));
		getProperties().add(prop);

		prop = new Property(PROP_FILTER_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				return filterId;
			}
			@Override
			protected void doSetValue(Object newValue) {
				filterId = (String)newValue;
				// Clears the cache so the next getFilter call resolves the new identifier instead
				// of returning the old filter.
				cachedFilter = null;
			}
			@Override
			public Identifiable getIdentifiableValue() {
				return getFilter();
			}
		};
		prop.setName(CoreBundle.getString("CleanupItem.PROP_FILTER_ID"));
		// Unlike the element reference, the filter reference is marked optional.
		prop.setRequired(false);
		getProperties().add(prop);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#getName()
	 */
	@Override
	public String getName() {
		Element element = getElement();
		if (element != null) {
			return element.getName();
		} else {
			// This placeholder is shown whenever no element can be resolved from elementId.
			return "<inválido>";
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#initOptimized()
	 */
	@Override
	protected void initOptimized() {
		super.initOptimized();
		
		// Entering optimized mode drops both caches, so they are rebuilt from the current
		// identifiers on first access.
		cachedElement = null;
		cachedFilter = null;
	}
	
	/**
	 * Gets the <b>element</b>, resolved from its <b>elementId</b>.
	 * 
	 * @return the element resolved from its <b>elementId</b>
	 * 
	 * @see Element#getId()
	 */
	public Element getElement() {
		// Caching applies only in optimized mode. Otherwise each call asks the registry again. A
		// null result is not kept, so it is looked up again on the next call.
		if (isOptimized()) {
			if (cachedElement == null) {
				cachedElement = (Element) getNodeRegistry().getNode(elementId);
			}
			return cachedElement;
		} else {
			return (Element) getNodeRegistry().getNode(elementId);
		}
	}
	
	/**
	 * Sets the <b>element</b>, setting its the <b>elementId</b>.
	 *
	 * @param element the new element
	 * 
	 * @see Element#getId()
	 */
	public void setElement(Element element) {
		if (element != null) {
			// Going through the property, rather than the field, makes doSetValue clear the cached
			// element.
			getProperties().getById(PROP_ELEMENT_ID).setValue(element.getId());
		} else {
			// A null element is stored as an empty identifier, not as null.
			getProperties().getById(PROP_ELEMENT_ID).setValue("");
		}
	}

	/**
	 * Gets the <b>filter</b>, resolved from its <b>filterId</b>.
	 * 
	 * @return the filter resolved from its <b>filterId</b>
	 * 
	 * @see Filter#getId()
	 */
	public Filter getFilter() {
		// The cached filter depends on the element as well, because it is resolved through the
		// element's own filters.
		if (isOptimized()) {
			if (cachedFilter == null) {
				cachedFilter = doGetFilter();
			}
			return cachedFilter;
		} else {
			return doGetFilter();
		}
	}
	
	/**
	 * The filter is searched only among the referenced element's filters, so it is null whenever
	 * the element does not resolve.
	 */
	private Filter doGetFilter() {
		Element element = getElement();
		if (element != null) {
			return element.getFilters().getById(filterId);
		}
		return null;
	}
	
	/**
	 * Sets the <b>filter</b>, setting its the <b>filterId</b>.
	 *
	 * @param filter the new filter
	 * 
	 * @see Filter#getId()
	 */
	public void setFilter(Filter filter) {
		if (filter != null) {
			// Going through the property makes doSetValue clear the cached filter.
			getProperties().getById(PROP_FILTER_ID).setValue(filter.getId());
		} else {
			// A null filter is stored as an empty identifier, not as null.
			getProperties().getById(PROP_FILTER_ID).setValue("");
		}
	}
	
	/**
	 * Gets the list of elements available to be set as the <b>element</b>.
	 * 
	 * @return the possible elements addressable by <b>element</b> property
	 */
	public ListMap<? extends Element> getPossibleElementValues() {
		return getNodeRegistry().getNodes(Element.class);
	}
	
	/**
	 * Gets the list of filters available to be set as the <b>filter</b>.
	 * 
	 * @return the possible filters addressable by <b>filter</b> property
	 */
	public ListMap<? extends Filter> getPossibleFilterValues() {
		Element element = getElement();
		if (element != null) {
			return element.getFilters();
		}
		// Without a resolved element there are no filters to offer.
		return ListMaps.<Filter>emptyListMap();
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvelio.platform.util.BeanInfo#getPossiblePropertyValues(java.lang.String)
	 */
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// propertyId must not be null, because equals is called on it.
		if (propertyId.equals(PROP_ELEMENT_ID)) {
			return getPossibleElementValues();
		} else if (propertyId.equals(PROP_FILTER_ID)) {
			return getPossibleFilterValues();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}
}
