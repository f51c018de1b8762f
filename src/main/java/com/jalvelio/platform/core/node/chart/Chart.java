/*
 * Base node for charts: it holds the series children and the sorting and size settings, and
 * derives from the series the data fields a chart needs. Settings live in private fields exposed
 * through Property objects built in initProperties. Overridable hooks supply the default sort and
 * legend values. getDataOutputFields and getRequiredElementFields both read the series list, the
 * latter caching its result while the node is optimized until initOptimized clears it. validate()
 * requires at least one series and a single primary field type across them.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.node.lang.SortOrder;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base class for chart objects.
 * 
 */
public abstract class Chart extends AbstractNode implements PresentationView {

	/**
	 * Unmodifiable lists of all enum values, returned as the choices for the two enumeration
	 * properties.
	 */
	private static final List<SortOrder> possibleSortOrders = Collections.unmodifiableList(Arrays.asList(SortOrder.values()));
	private static final List<ChartSortFieldType> possibleSortFieldTypes = Collections.unmodifiableList(Arrays.asList(ChartSortFieldType.values()));

	/** Maximum number of records */
	public static final String PROP_MAX_DATA_COUNT = "maxDataCount";
	/** Field used to sort the data */
	public static final String PROP_SORT_FIELD_TYPE = "sortFieldType";
	/** Data sorting order */
	public static final String PROP_SORT_ORDER = "sortOrder";
	/** Element width */
	public static final String PROP_WIDTH = "width";
	/** Element height */
	public static final String PROP_HEIGHT = "height";

	private int maxDataCount;
	private SortOrder sortOrder;
	private ChartSortFieldType sortFieldType;
	private boolean shadow;
	private Integer width;
	private Integer height;

	@ChildNode(ChartSeries.class)
	private ListMap<ChartSeries> series;

	/**
	 * Cache for getRequiredElementFields, filled lazily while optimized; null means it has not
	 * been computed since the last initOptimized.
	 */
	private ListMap<Field> cachedRequiredElementFields;

	public void Chart() {
	}

	/**
	 * Default hooks read while initProperties builds its properties; a subclass overrides one to
	 * change the initial value handed to the matching Property.
	 */
	protected ChartSortFieldType getDefaultSortFieldType() {
		return ChartSortFieldType.PRIMARY;
	}

	protected SortOrder getDefaultSortOrder() {
		return SortOrder.ASCENDING;
	}

	protected ChartLegendPosition getDefaultLegendPosition() {
		return ChartLegendPosition.NE;
	}

	@Override
	protected void initOptimized() {
		super.initOptimized();
		cachedRequiredElementFields = null;
	}

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Defaults to 10 records. doSetValue unboxes the value, so null throws
		// NullPointerException. It runs the value through validateIntMinValue with a minimum of 1
		// before assigning, so the field keeps its old value if that check throws.
		prop = new Property(PROP_MAX_DATA_COUNT, PropertyType.NUMBER, 10) {

			@Override
			protected Object doGetValue() {
				return maxDataCount;
			}

			@Override
			protected void doSetValue(Object newValue) {
				int intValue = (Integer) newValue;
				PropertyValueUtil.validateIntMinValue(this, intValue, 1);
				maxDataCount = intValue;
			}

		};
		prop.setName("Número máximo de registros");
		getProperties().add(prop);

		prop = new Property(PROP_SORT_FIELD_TYPE, PropertyType.ENUMERATION, getDefaultSortFieldType()) {

			@Override
			protected Object doGetValue() {
				return sortFieldType;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sortFieldType = (ChartSortFieldType) newValue;
			}

		};
		prop.setName("Campo a ser ordenado");
		getProperties().add(prop);

		prop = new Property(PROP_SORT_ORDER, PropertyType.ENUMERATION, getDefaultSortOrder()) {

			@Override
			protected Object doGetValue() {
				return sortOrder;
			}

			@Override
			protected void doSetValue(Object newValue) {
				sortOrder = (SortOrder) newValue;
			}

		};
		prop.setName("Ordenação");
		getProperties().add(prop);

		// Width and height have no default and are not required.
		prop = new Property(PROP_WIDTH, PropertyType.NUMBER, null) {

			@Override
			protected Object doGetValue() {
				return width;
			}

			@Override
			protected void doSetValue(Object newValue) {
				width = (Integer) newValue;
			}

		};
		prop.setName("Largura");
		prop.setRequired(false);
		getProperties().add(prop);

		prop = new Property(PROP_HEIGHT, PropertyType.NUMBER, null) {

			@Override
			protected Object doGetValue() {
				return height;
			}

			@Override
			protected void doSetValue(Object newValue) {
				height = (Integer) newValue;
			}

		};
		prop.setName("Altura");
		prop.setRequired(false);
		getProperties().add(prop);
	}

	/**
	 * @return the chart series
	 */
	public ListMap<ChartSeries> getSeries() {
		return series;
	}

	/**
	 * One data output per series, so output indices and series indices match.
	 */
	public int getDataOutputCount() {
		return getSeries().size();
	}

	/**
	 * Builds a new list on each call holding at most two fields, the primary first and then the
	 * secondary, skipping either when null; a series with neither yields an empty list.
	 */
	public ListMap<Field> getDataOutputFields(int index) {
		ChartSeries aSeries = series.get(index);
		ListMap<Field> outputFields = new ArrayListMap<>();
		Field field = aSeries.getPrimaryField();
		if (field != null) {
			outputFields.add(field);
		}
		field = aSeries.getSecondaryField();
		if (field != null) {
			outputFields.add(field);
		}
		return outputFields;
	}

	/**
	 * Gets order that data should be sorted before being input into the chart
	 * element.
	 *
	 * @return data sort order
	 */
	public SortOrder getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets order that data should be sorted before being input into the chart
	 * element.
	 *
	 * @param sortOrder
	 *            a sort order
	 */
	public void setSortOrder(SortOrder sortOrder) {
		getProperties().getById(PROP_SORT_ORDER).setValue(sortOrder);
	}

	/**
	 * Gets the type of the field (primary or secondary) that will be used to
	 * sort the input data.
	 *
	 * @return the chart sort field type
	 */
	public ChartSortFieldType getSortFieldType() {
		return sortFieldType;
	}

	/**
	 * Sets the type of the field (primary or secondary) that will be used to
	 * sort the input data.
	 *
	 * @param sortFieldType
	 *            a chart sort field type
	 */
	public void setSortFieldType(ChartSortFieldType sortFieldType) {
		getProperties().getById(PROP_SORT_FIELD_TYPE).setValue(sortFieldType);
	}

	/**
	 * @return true if the chart element will have a shadow, false otherwise
	 */
	public boolean isShadow() {
		return shadow;
	}

	/**
	 * @return the width
	 */
	public Integer getWidth() {
		return width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(Integer width) {
		getProperties().getById(PROP_WIDTH).setValue(width);
	}

	/**
	 * @return the height
	 */
	public Integer getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(Integer height) {
		getProperties().getById(PROP_HEIGHT).setValue(height);
	}

	public int getMaxDataCount() {
		return maxDataCount;
	}

	public void setMaxDataCount(int maxDataCount) {
		// Goes through the property so the minimum-of-1 check in doSetValue applies; assigning the
		// field directly would skip it.
		getProperties().getById(PROP_MAX_DATA_COUNT).setValue(maxDataCount);
	}

	/**
	 * Concatenates the required fields of each series in series order.
	 */
	private ListMap<Field> doGetRequiredElementFields() {
		ListMap<Field> requiredFields = new ArrayListMap<>();
		for (ChartSeries chartSeries : getSeries()) {
			requiredFields.addAll(chartSeries.getRequiredElementFields());
		}
		return requiredFields;
	}

	@Override
	public ListMap<Field> getRequiredElementFields() {
		// While optimized, the first result is kept and returned again until initOptimized clears
		// it, so later changes to the series are not reflected. Otherwise the list is rebuilt on
		// every call.
		if (isOptimized()) {
			if (cachedRequiredElementFields == null) {
				cachedRequiredElementFields = doGetRequiredElementFields();
			}
			return cachedRequiredElementFields;
		}
		return doGetRequiredElementFields();
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		if (PROP_SORT_FIELD_TYPE.equals(propertyId)) {
			return possibleSortFieldTypes;
		} else if (PROP_SORT_ORDER.equals(propertyId)) {
			return possibleSortOrders;
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		// Validity is cleared up front and restored only after every check passes, so a thrown
		// InvalidNodeException leaves the node invalid.
		setValid(false);

		if (getSeries().isEmpty()) {
			throw new InvalidNodeException(this, "O gráfico deve ter pelo menos uma série de dados.");
		}
		// Series with no primary field are skipped and do not reset the remembered type. Example:
		// with primary field types A, none, B, the second series is passed over and the third is
		// compared against A, so the exception names the third series.
		if (getSeries().size() > 1) {
			FieldType previousPrimaryFieldType = null;
			for (int i = 0; i < getSeries().size(); i++) {
				ChartSeries chartSeries = getSeries().get(i);
				Field primaryField = chartSeries.getPrimaryField();
				if (primaryField != null) {
					if (previousPrimaryFieldType != null && !primaryField.getFieldType().equals(previousPrimaryFieldType)) {
						throw new InvalidNodeException(chartSeries, "O tipo do campo primário é diferente do campo primário da(s) série(s) anterior(es).");
					}
					previousPrimaryFieldType = primaryField.getFieldType();
				}
			}
		}
		setValid(true);
	}

	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Values stored under these three ids are dropped instead of being passed up, so a stored
		// legendPosition never reaches the superclass handler.
		if (!propertyId.equals("colorPalette") && !propertyId.equals("shadow") && !propertyId.equals("legendPosition")) {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

	/**
	 * BarChart answers this with its isPrimaryFieldCategory flag.
	 */
	public abstract boolean isCreateGroupOnExtraData();

	public abstract String[] getColors();

}
