/*
 * Line chart node that accepts ColorChartSeries children and adds two flags: whether the primary
 * field is a category and whether to fill. Both flags are inserted into the property list at the
 * position the base class's xaxisLabel property holds. The category flag also drives
 * isCreateGroupOnExtraData, and the obsolete stacked property is dropped on upgrade.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("LineChart")
@NodeSpecification(
  defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/LineChart_16x16.gif",
  children = {
    @Child(classId = "ColorChartSeries", editable = true)
})
public class LineChart extends CartesianChart {

  public static final String PROP_IS_PRIMARY_FIELD_CATEGORY = "isPrimaryFieldCategory";
  public static final String PROP_FILL = "fill";

  private boolean isPrimaryFieldCategory;
  private boolean stacked;
  private boolean fill;

  public void LineChart() {
  }

  @Override
  protected void initProperties() {
    super.initProperties();

    Property prop = null;

    // Both properties are inserted starting at xaxisLabel's index and the index is bumped in
    // between, so the order becomes category flag, fill flag, then xaxisLabel.
    final int xAxisLabelPropIndex = this.getProperties().indexOf(this.getProperties().getById("xaxisLabel"));
    int propIndex = xAxisLabelPropIndex;

    // Is primary field category property
    prop = new Property(PROP_IS_PRIMARY_FIELD_CATEGORY, PropertyType.FLAG, Boolean.FALSE) {
      @Override
      protected Object doGetValue() {
        return LineChart.this.isPrimaryFieldCategory;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        LineChart.this.isPrimaryFieldCategory = (Boolean) newValue;
      }
    };
    prop.setName(CoreBundle.getString("LineChart.PROP_IS_PRIMARY_FIELD_CATEGORY"));
    this.getProperties().add(propIndex, prop);
    propIndex++;

    // Fill property
    prop = new Property(PROP_FILL, PropertyType.FLAG, Boolean.FALSE) {
      @Override
      protected Object doGetValue() {
        return LineChart.this.fill;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        LineChart.this.fill = (Boolean) newValue;
      }
    };
    prop.setName(CoreBundle.getString("LineChart.PROP_FILL"));
    this.getProperties().add(propIndex, prop);
  }

  public boolean isPrimaryFieldCategory() {
    return this.isPrimaryFieldCategory;
  }

  // Writes the field directly, without going through the property as setFill does.
  public void setIsPrimaryFieldCategory(final boolean isPrimaryFieldCategory) {
    this.isPrimaryFieldCategory = isPrimaryFieldCategory;
  }

  public boolean isStacked() {
    return this.stacked;
  }

  public boolean isFill() {
    return this.fill;
  }

  public void setFill(final boolean fill) {
    this.getProperties().getById(PROP_FILL).setValue(fill);
  }

  // Extra data creates a group only when the primary field is treated as a category.
  @Override
  public boolean isCreateGroupOnExtraData() {
    return this.isPrimaryFieldCategory();
  }

  // Values for the obsolete stacked id are discarded; every other id goes to the base upgrade.
  @Override
  public void upgradeProperty(final String propertyId, final String propertyValue) {
    // Obsolete property is ignored
    if (propertyId.equals("stacked")) {

    } else {
      super.upgradeProperty(propertyId, propertyValue);
    }
  }
}
