/*
 * A chart grid view that holds bar, line and pie charts as children and exposes a column count as
 * an editable number property with default 2. Its required element fields are the union of every
 * chart series' required fields. When the node is optimized that union is computed once and kept
 * until initOptimized clears it; otherwise it is rebuilt on each call.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.chart.ChartSeries;
import com.jalvelio.platform.core.node.element.View;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ChartGrid")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ChartGrid_16x16.png",
		children = {
				@Child(classId = "BarChart", editable = true),
				@Child(classId = "LineChart", editable = true),
				@Child(classId = "PieChart", editable = true)
		})
public class ChartGrid extends AbstractNode implements PresentationView, View
{

	// Property id for the column count, used both to register the property and to look it up in
	// setColumnCount.
	public final static String PROP_COLUMN_COUNT = "columnCount";
	
	private int columnCount;
	
	@ChildNode(Chart.class)
	private ListMap<Chart> charts;
	
	private ListMap<Field> cachedRequiredElementFields;
	
	
	@Override
	protected void initProperties()
	{
		super.initProperties();
		Property prop = null;
		// The anonymous property keeps no value of its own: reads and writes go straight to the
		// columnCount field, and doSetValue casts to Integer, so a non-Integer value throws
		// ClassCastException.
		prop = new Property(PROP_COLUMN_COUNT, PropertyType.NUMBER, 2) {
			@Override
			protected Object doGetValue() {
				return columnCount;
			}
			@Override
			protected void doSetValue(Object newValue) {
				columnCount = (Integer)newValue;
			}
		};
		prop.setName(CoreBundle.getString("ChartGrid.PROP_COLUMN_COUNT"));
		getProperties().add(prop);
	}
	
	public int getColumnCount() {
		return columnCount;
	}
	public void setColumnCount(int columnCount) {
		// Writes through the registered property instead of the field, so the write runs the
		// Property setter and ends in doSetValue.
		getProperties().getById(PROP_COLUMN_COUNT).setValue(columnCount);
	}
	
	public ListMap<Chart> getCharts() {
		return charts;
	}

	@Override
	protected void initOptimized()
	{
		super.initOptimized();
		// Dropping the cache here makes the first optimized call to getRequiredElementFields
		// rebuild it from the current charts.
		cachedRequiredElementFields = null;
	}
	
	private ListMap<Field> doGetRequiredElementFields()
	{
		ListMap<Field> requiredFields = new ArrayListMap<Field>();
		// Walks charts, then each chart's series, adding that series' fields in order; with two
		// charts of two series each, four field lists are merged.
		for (Chart chart : charts)
			for (ChartSeries series : chart.getSeries())
				requiredFields.addAll(series.getRequiredElementFields());
		return requiredFields;
	}
	
	@Override
	public ListMap<Field> getRequiredElementFields()
	{
		// Optimized nodes reuse the first computed list; non-optimized nodes get a fresh list per
		// call, so chart edits show up at once.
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
