package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Bar chart.
 * 
 */
@ClassId("BarChart")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/BarChart_16x16.png", 
	children = {
		@Child(classId = "ColorChartSeries", editable = true)
	}
)
public class BarChart extends CartesianChart {

	/** Stores if the first field will be treated as a category */
	public static final String PROP_IS_PRIMARY_FIELD_CATEGORY = "isPrimaryFieldCategory";
	
	/** Stores the data orientation in the chart */
	public static final String PROP_ORIENTATION = "orientation";

	// One shared list serves every BarChart. It is unmodifiable so that callers of
	// getPossiblePropertyValues cannot change the offered orientations.
	private static final List<ChartOrientation> possibleOrientations = Collections.unmodifiableList(Arrays.asList(ChartOrientation.values()));
	
	private boolean isPrimaryFieldCategory;
	private ChartOrientation orientation;
	private Integer barPadding;
	private Integer barMargin;
	
	public void BarChart() {
	}

	@Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop = null;
		
		// The new properties are inserted at the position of the X axis label, so they appear
		// ahead of the axis settings. This relies on super.initProperties() having already added
		// PROP_X_AXIS_LABEL.
		int propIndex = getProperties().indexOf(getProperties().getById(CartesianChart.PROP_X_AXIS_LABEL));
		
		prop = new Property(PROP_IS_PRIMARY_FIELD_CATEGORY, PropertyType.FLAG, Boolean.FALSE) {

			@Override
			protected Object doGetValue() {
				return isPrimaryFieldCategory;
			}

			@Override
			protected void doSetValue(Object newValue) {
				isPrimaryFieldCategory = (Boolean) newValue;
			}
			
		};
		prop.setName(CoreBundle.getString("BarChart.PROP_IS_PRIMARY_FIELD_CATEGORY"));
		getProperties().add(propIndex, prop);
		// Advancing the index places orientation directly after the category flag, with both still
		// before the X axis label.
		propIndex++;
		
		prop = new Property(PROP_ORIENTATION, PropertyType.ENUMERATION, ChartOrientation.VERTICAL) {
			
			@Override
			protected Object doGetValue() {
				return orientation;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				orientation = (ChartOrientation) newValue;
			}
		};
		prop.setName(CoreBundle.getString("BarChart.PROP_ORIENTATION"));
		getProperties().add(propIndex, prop);
	}
	
	/**
	 * @return true if the primary field in the data sets is considered as a category, false otherwise
	 */
	public boolean isPrimaryFieldCategory() {
		return isPrimaryFieldCategory;
	}

	/**
	 * Sets whether the primary field in the data sets is treated as a category.
	 * 
	 * @param isPrimaryFieldCategory true if the primary field should be treated
	 * as a category, false otherwise
	 */
	public void setIsPrimaryFieldCategory(boolean isPrimaryFieldCategory) {
		this.isPrimaryFieldCategory = isPrimaryFieldCategory;
	}	
	
	/**
	 * @return the chart orientation
	 */
	public ChartOrientation getOrientation() {
		return orientation;
	}

	/**
	 * Sets the chart orientation.
	 * 
	 * @param orientation a chart orientation
	 */
	public void setOrientation(ChartOrientation orientation) {
		// Setting through the property runs doSetValue and any property handling, while the getter
		// reads the field directly.
		getProperties().getById(PROP_ORIENTATION).setValue(orientation);
	}

	public Integer getBarPadding() {
		return barPadding;
	}

	public Integer getBarMargin() {
		return barMargin;
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		if (PROP_ORIENTATION.equals(propertyId)) {
			return possibleOrientations;
		}
		return super.getPossiblePropertyValues(propertyId);
	}
	
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		setValid(false);
		setValid(true);
	}
	
	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Stored values for "stacked", "barPadding" and "barMargin" are dropped here and never
		// reach the parent upgrade.
		if (!propertyId.equals("stacked") && !propertyId.equals("barPadding") && !propertyId.equals("barMargin")) {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}
	
	// Extra data is grouped only when the primary field is treated as a category.
	@Override
	public boolean isCreateGroupOnExtraData() {
		return isPrimaryFieldCategory();
	}	

}
