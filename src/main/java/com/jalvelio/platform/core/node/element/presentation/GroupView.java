/*
 * A presentation view that shows grouped data by delegating the grouping and its outputs to a
 * single GroupTransformation child, optionally narrowed by a filter. The filter is stored as an id
 * (filterId) and resolved on demand against the filters of the nearest Element ancestor. When the
 * node is optimized, both the resolved filter and the required field list are cached, and
 * initOptimized clears them. Setting the filter id also clears the cached filter so the next
 * lookup uses the new id.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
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
 * <p>
 * Presentation view showing grouped data.
 * The {@link #groupTransformation} object is responsible to do the actual grouping and aggregating of the data.
 * </p>
 * 
 */
@ClassId("GroupView")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/GroupView_16x16.gif",
		children = {
				@Child(classId = "GroupTransformation", editable = true)
		})
public class GroupView extends AbstractNode implements PresentationView
{
	@ChildNode(GroupTransformation.class)
	private GroupTransformation groupTransformation;
	
	// Property id for the filter reference; getPossiblePropertyValues matches it to offer the
	// ancestor Element's filters as choices.
	public static final String PROP_FILTER_ID = "filterId";
	
	private String filterId;
	
	// Resolved filter for filterId, only filled while optimized; cleared by initOptimized and
	// whenever filterId changes.
	private Filter cachedFilter;

	private ListMap<Field> cachedRequiredElementFields;
	
	
	@Override
	protected void initOptimized()
	{
		super.initOptimized();
		
		cachedRequiredElementFields = null;
		cachedFilter = null;
	}
	
	@Override
	protected void initProperties()
	{
		super.initProperties();
		Property prop = null;
		prop = new Property(PROP_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "")
		{
			@Override
			protected Object doGetValue() {
				return filterId;
			}
			@Override
			protected void doSetValue(Object newValue) {
				filterId = (String)newValue;
				// Without this reset an optimized node would keep returning the filter for the
				// previous id.
				cachedFilter = null;
			}
			@Override
			public Identifiable getIdentifiableValue() {
				// The reference property resolves to the Filter object itself rather than the raw
				// id string.
				return getFilter();
			}
		};
		prop.setName(CoreBundle.getString("GroupView.PROP_FILTER_ID"));
		// Not required: a view without a filter is valid and simply adds no filter fields.
		prop.setRequired(false);
		getProperties().add(prop);
	}
	
	public GroupTransformation getGroupTransformation() {
		return groupTransformation;
	}
	
	// Works only through the children list: the current transformation, if any, is removed first,
	// then the new one is added unless it is null, so passing null just removes the existing one.
	public void setGroupTransformation(GroupTransformation transformation)
	{
		if (getGroupTransformation() != null)
			getChildren().remove(getGroupTransformation());
		if (transformation != null)
			getChildren().add(transformation);
	}
	
	private ListMap<Field> doGetRequiredElementFields()
	{
		ListMap<Field> requiredFields = new ArrayListMap<Field>();
		// Assumes a group transformation is present; its input fields come first, followed by any
		// fields the filter needs.
		requiredFields.addAll(getGroupTransformation().getRequiredInputFields());
		if (getFilter() != null)
			requiredFields.addAll(getFilter().getRequiredFields());
		return requiredFields;
	}
	
	@Override
	public ListMap<Field> getRequiredElementFields()
	{
		if (isOptimized())
		{
			if (cachedRequiredElementFields == null)
				cachedRequiredElementFields = doGetRequiredElementFields();
			return cachedRequiredElementFields;
		}
		else
			return doGetRequiredElementFields();
	}
	
	// Output count and per-index output fields come straight from the group transformation, so
	// index ranges follow its rules.
	public int getDataOutputCount() {
		return getGroupTransformation().getDataOutputCount();
	}
	
	public ListMap<Field> getDataOutputFields(int index) {
		return getGroupTransformation().getDataOutputFields(index);
	}
	
	public Filter getFilter()
	{
		if (isOptimized())
		{
			if (cachedFilter == null)
				cachedFilter = doGetFilter();
			return cachedFilter;
		}
		else
			return doGetFilter();
	}
	
	private Filter doGetFilter()
	{
		// The filter is looked up by id among the filters of the closest Element ancestor; a
		// detached view with no such ancestor has no filter.
		Element element = NodeUtil.getFirstAncestorByClass(this, Element.class);
		if (element != null)
			return element.getFilters().getById(filterId);
		else
			return null;
	}
	
	public ListMap<Filter> getPossibleFilterValues()
	{
		Element element = NodeUtil.getFirstAncestorByClass(this, Element.class);
		if (element != null)
			return element.getFilters();
		else
			return ListMaps.emptyListMap();
	}
	
	@Override
	public List getPossiblePropertyValues(String propertyId)
	{
		if (propertyId.equals(PROP_FILTER_ID))
			return getPossibleFilterValues();
		else
			return super.getPossiblePropertyValues(propertyId);
	}
}
