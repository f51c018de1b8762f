/*
 * A tabular presentation view whose columns each reference one field of the enclosing Element,
 * with an optional filter chosen by id from that Element's filters. Column candidates and filter
 * choices both come from the nearest Element ancestor, and a detached view gets empty lists. Its
 * required element fields are the column fields followed by the filter's fields, cached with the
 * resolved filter while optimized. Validation fails unless at least one column exists.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.View;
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

@ClassId("ListView")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Table_16x16.png",
		children = {
				@Child(classId = "ListViewColumn", editable = true)
		})
public class ListView extends AbstractNode implements PresentationView, View
{
	public final static String PROP_FILTER_ID = "filterId";
	
	// Children-type key under which getPossibleChildrenTemplates offers the Element's fields as
	// templates for new columns.
	public final static String CHILDREN_TYPE_COLUMN_FIELDS = "columnFields";
	
	private String filterId;
	
	@ChildNode(ListViewColumn.class)
	private ListMap<ListViewColumn> columns;
	
	// Cached result of doGetFilter while optimized; reset by initOptimized and by any change to
	// filterId.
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
				// Clears the resolved filter so the new id is looked up on the next getFilter
				// call.
				cachedFilter = null;
			}
			@Override
			public Identifiable getIdentifiableValue() {
				return getFilter();
			}
		};
		prop.setName(CoreBundle.getString("ListView.PROP_FILTER_ID"));
		prop.setRequired(false);
		getProperties().add(prop);
	}
	
	public ListMap<ListViewColumn> getColumns() {
		return columns;
	}
	
	// Candidate column fields are all fields of the closest Element ancestor, or an empty list
	// when there is none.
	public ListMap<? extends Field> getPossibleColumnFields()
	{
		Element element = NodeUtil.getFirstAncestorByClass(this, Element.class);
		if (element != null)
			return element.getFields();
		else
			return ListMaps.emptyListMap(); 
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
		Element element = NodeUtil.getFirstAncestorByClass(this, Element.class);
		// Filter lookup happens by id in the ancestor Element's filters; with no Element ancestor
		// the result is null.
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
	
	@Override
	public void validate() throws InvalidNodeException
	{
		super.validate();
		// Marking the node invalid before the check means a thrown exception leaves it invalid; it
		// becomes valid only after the column check passes.
		setValid(false);
		if (getColumns().isEmpty())
			throw new InvalidNodeException(this, CoreBundle.getString("ListView.MESSAGE_VALIDATE_AT_LEAST_ONE_FIELD_MUST_BE_ADDED"));
		setValid(true);
	}
	
	@Override
	public ListMap<? extends Node> getPossibleChildrenTemplates(String childrenType)
	{
		// Only the column-fields children type is answered here; any other type goes to the base
		// implementation.
		if (childrenType.equals(CHILDREN_TYPE_COLUMN_FIELDS))
		{
			return getPossibleColumnFields();
		}
		else
			return super.getPossibleChildrenTemplates(childrenType);
	}
	
	private ListMap<Field> doGetRequiredElementFields()
	{
		ListMap<Field> requiredFields = new ArrayListMap<Field>();
		// Each column's field is cast to ElementField, so a column pointing at another kind of
		// Field throws ClassCastException; for two columns and a filter, the two column fields are
		// added first, then the filter's required fields.
		for (ListViewColumn column : getColumns())
			requiredFields.add((ElementField)column.getField());
		if (getFilter() != null)
			requiredFields.addAll(getFilter().getRequiredFields());
		return requiredFields;
	}
	
	@Override
	public ListMap<Field> getRequiredElementFields()
	{
		// While optimized the list is built once and reused until initOptimized; otherwise each
		// call rebuilds it from the current columns and filter.
		if (isOptimized())
		{
			if (cachedRequiredElementFields == null)
				cachedRequiredElementFields = doGetRequiredElementFields();
			return cachedRequiredElementFields;
		}
		else
			return doGetRequiredElementFields();
	}
}
