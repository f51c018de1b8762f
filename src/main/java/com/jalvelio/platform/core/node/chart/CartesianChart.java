/*
 * Adds legend and axis settings for charts drawn on X and Y axes. Each setting is a Property whose
 * anonymous subclass reads and writes one private field. These are appended to the property list
 * after the superclass's own, so setters that go through getProperties() follow the same path as
 * an edit would. validate() checks the tick angle range and parses the axis bounds against the
 * field types of the first series. upgradeProperty() drops two stored ids before delegating.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base class for charts that have orthogonal axes.
 * 
 */
abstract class CartesianChart extends MultiSeriesChart {

	/**
	 * Every ChartLegendPosition constant in declaration order, wrapped so callers of
	 * getPossiblePropertyValues cannot change it; the same list is returned on each call.
	 */
	private static final List<ChartLegendPosition> possibleLegendPositions = Collections.unmodifiableList(Arrays.asList(ChartLegendPosition.values()));

	/** Legend placement */
	public static final String PROP_LEGEND_POSITION = "legendPosition";
	/** X axis title label */
	public static final String PROP_X_AXIS_LABEL = "xaxisLabel";
	/** Label rotation angle */
	public static final String PROP_X_AXIS_TICK_ANGLE = "xaxisTickAngle";
	/** Minimum value for the X axis */
	public static final String PROP_MIN_X = "minX";
	/** Maximum value for the X axis */
	public static final String PROP_MAX_X = "maxX";
	/** Y axis title label */
	public static final String PROP_Y_AXIS_LABEL = "yaxisLabel";
	/** Minimum value for the Y axis */
	public static final String PROP_MIN_Y = "minY";
	/** Maximum value for the Y axis */
	public static final String PROP_MAX_Y = "maxY";
	
	/**
	 * Backing fields for the properties built in initProperties; each Property's doGetValue reads
	 * one of them, so the getters and the property list report the same value.
	 */
	private ChartLegendPosition legendPosition;
	private String xaxisLabel;
	private Integer xaxisTickAngle;
	private String minX;
	private String maxX;
	private String yaxisLabel;
	private String minY;
	private String maxY;
	
	public CartesianChart() {
	}

	@Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop = null;
		
		// The default comes from getDefaultLegendPosition(), so a subclass that overrides that
		// hook changes the initial legend placement without touching this method.
		prop = new Property(PROP_LEGEND_POSITION, PropertyType.ENUMERATION, getDefaultLegendPosition()) {

			@Override
			protected Object doGetValue() {
				return legendPosition;
			}

			@Override
			protected void doSetValue(Object newValue) {
				legendPosition = (ChartLegendPosition) newValue;
			}
			
		};
		prop.setName("Posição da legenda");
		getProperties().add(prop);
		
		// Text properties start from an empty string and are not required. BarChart inserts its
		// own properties at this property's index, so moving it changes where those appear in the
		// list.
		prop = new Property(PROP_X_AXIS_LABEL, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return xaxisLabel;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				xaxisLabel = (String) newValue;
			}
		};
		prop.setName("Título do eixo X");
		prop.setRequired(false);
		getProperties().add(prop);
		
		// No default value; doSetValue casts to Integer, so anything passed to setValue here must
		// already be an Integer or null.
		prop = new Property(PROP_X_AXIS_TICK_ANGLE, PropertyType.NUMBER, null) {
			
			@Override
			protected Object doGetValue() {
				return xaxisTickAngle;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				xaxisTickAngle = (Integer) newValue;
			}
		};
		prop.setName("Ângulo do texto do eixo X");
		prop.setRequired(false);
		getProperties().add(prop);
		
		// Axis bounds are kept as raw text because their meaning depends on the field type of the
		// first series; validate() parses them against that field.
		prop = new Property(PROP_MIN_X, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return minX;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				minX = (String) newValue;
			}
		};
		prop.setName("Valor mínimo do eixo X");
		prop.setRequired(false);
		getProperties().add(prop);

		prop = new Property(PROP_MAX_X, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return maxX;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				maxX = (String) newValue;
			}
		};
		prop.setName("Valor máximo do eixo X");
		prop.setRequired(false);
		getProperties().add(prop);

		prop = new Property(PROP_Y_AXIS_LABEL, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return yaxisLabel;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				yaxisLabel = (String) newValue;
			}
		};
		prop.setName("Título do eixo Y");
		prop.setRequired(false);
		getProperties().add(prop);
	
		prop = new Property(PROP_MIN_Y, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return minY;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				minY = (String) newValue;
			}
		};
		prop.setName("Valor mínimo do eixo Y");
		prop.setRequired(false);
		getProperties().add(prop);

		prop = new Property(PROP_MAX_Y, PropertyType.TEXT, "") {
			
			@Override
			protected Object doGetValue() {
				return maxY;
			}
			
			@Override
			protected void doSetValue(Object newValue) {
				maxY = (String) newValue;
			}
		};
		prop.setName("Valor máximo do eixo Y");
		prop.setRequired(false);
		getProperties().add(prop);	
	}

	public ChartLegendPosition getLegendPosition() {
		return legendPosition;
	}

	/**
	 * Routes through the property rather than the field, so the Property's setValue handling runs
	 * as it would for an edit.
	 */
	public void setLegendPosition(ChartLegendPosition legendPosition) {
		getProperties().getById(PROP_LEGEND_POSITION).setValue(legendPosition);
	}

	public String getXaxisLabel() {
		return xaxisLabel;
	}

	public void setXaxisLabel(String xaxisLabel) {
		getProperties().getById(PROP_X_AXIS_LABEL).setValue(xaxisLabel);
	}
	
	public Integer getXaxisTickAngle() {
		return xaxisTickAngle;
	}
	
	/**
	 * Takes text and converts it with Integer.valueOf, so a non-numeric string throws
	 * NumberFormatException before the property is touched; null clears the angle.
	 */
	public void setXaxisTickAngle(String xaxisTickAngle) {
		getProperties().getById(PROP_X_AXIS_TICK_ANGLE).setValue(xaxisTickAngle == null ? null : Integer.valueOf(xaxisTickAngle));
	}

	public String getMinX() {
		return minX;
	}

	public void setMinX(String minX) {
		this.minX = minX;
	}

	public String getMaxX() {
		return maxX;
	}

	public void setMaxX(String maxX) {
		this.maxX = maxX;
	}

	public String getYaxisLabel() {
		return yaxisLabel;
	}

	public void setYaxisLabel(String yaxisLabel) {
		getProperties().getById(PROP_Y_AXIS_LABEL).setValue(yaxisLabel);
	}

	public String getMinY() {
		return minY;
	}

	public void setMinY(String minY) {
		this.minY = minY;
	}

	public String getMaxY() {
		return maxY;
	}

	public void setMaxY(String maxY) {
		this.maxY = maxY;
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		if (PROP_LEGEND_POSITION.equals(propertyId)) {
			return possibleLegendPositions;
		}
		return super.getPossiblePropertyValues(propertyId);
	}
	
	@Override
	public void validate() throws InvalidNodeException {
		// Validity is cleared before the checks and set again only on the last line, so any
		// exception thrown along the way leaves the node marked invalid.
		super.validate();
		setValid(false);
		// A null angle is not checked at all; any other value is checked against the bounds -90
		// and 90.
		if (xaxisTickAngle != null) {
			PropertyValueUtil.validateIntValue(getProperties().getById(PROP_X_AXIS_TICK_ANGLE), xaxisTickAngle, -90, 90);
		}
		// Only the first series is consulted; a missing series, or a missing primary or secondary
		// field, skips the matching bound checks.
		ChartSeries firstChartSeries = getSeries().getFirst();
		if (firstChartSeries != null) {
			Field primaryField = firstChartSeries.getPrimaryField();
			if (primaryField != null) {
				if (minX != null) {
					// The parsed value is discarded: the call only shows that the text reads as a
					// value of the field's type, and any exception it raises is passed to
					// throwInvalidPropertyValue with the matching property.
					try {
						FieldUtil.parseFieldValue(primaryField, minX);
					} catch (Exception ex) {
						throwInvalidPropertyValue(getProperties().getById(PROP_MIN_X), ex);
					}
				}
				if (maxX != null) {
					try {
						FieldUtil.parseFieldValue(primaryField, maxX);
					} catch (Exception ex) {
						throwInvalidPropertyValue(getProperties().getById(PROP_MAX_X), ex);
					}
				}
			}
			Field secondaryField = firstChartSeries.getSecondaryField();
			if (secondaryField != null) {
				if (minY != null) {
					try {
						FieldUtil.parseFieldValue(secondaryField, minY);
					} catch (Exception ex) {
						throwInvalidPropertyValue(getProperties().getById(PROP_MIN_Y), ex);
					}
				}
				if (maxY != null) {
					try {
						FieldUtil.parseFieldValue(secondaryField, maxY);
					} catch (Exception ex) {
						throwInvalidPropertyValue(getProperties().getById(PROP_MAX_Y), ex);
					}
				}
			}
		}
		setValid(true);
	}
	
	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Values stored under the ids "min" and "max" are dropped here; every other id continues
		// to the superclass.
		if (!propertyId.equals("min") && !propertyId.equals("max")) {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}
	
}
