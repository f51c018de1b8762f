/*
 * Configures a pie chart node that holds a single colored data series. initProperties registers
 * the fill and showDataLabels flags as Property objects whose getters and setters read and write
 * the private fields, so the public setters go through the property list rather than assigning
 * fields directly. Child nodes are upgraded so a plain ChartSeries becomes a
 * MultiColorChartSeries, a default multi-color series is added on creation, and getColors reads
 * its palette from the first series. validate rejects charts with more than one series, which
 * keeps that palette lookup meaningful.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.SortOrder;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("PieChart")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/PieChart_16x16.png",
        children = {
                @Child(classId = "MultiColorChartSeries", editable = true),
                @Child(classId = "ChartSeries", editable = false)
        }
)
public class PieChart extends Chart {

    public static final String PROP_FILL = "fill";

    public static final String PROP_SHOW_DATA_LABELS = "showDataLabels";

    private boolean fill;

    private Integer sliceMargin;

    private boolean showDataLabels;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // Default is TRUE; doSetValue unboxes into the primitive field, so a null value throws
        // NullPointerException.
        prop = new Property(PROP_FILL, PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return fill;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fill = (Boolean) newValue;
            }
        };
        prop.setName(CoreBundle.getString("PieChart.PROP_FILL"));
        getProperties().add(prop);

        // Default is FALSE, with the same unboxing rule as fill.
        prop = new Property(PROP_SHOW_DATA_LABELS, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return showDataLabels;
            }

            @Override
            protected void doSetValue(Object newValue) {
                showDataLabels = (Boolean) newValue;
            }
        };
        prop.setName(CoreBundle.getString("PieChart.PROP_SHOW_DATA_LABELS"));
        getProperties().add(prop);
    }

    // Together with the two methods below, the default is to sort by the SECONDARY field in
    // DESCENDING order, with the legend on the W side.
    @Override
    protected ChartSortFieldType getDefaultSortFieldType() {
        return ChartSortFieldType.SECONDARY;
    }

    @Override
    protected SortOrder getDefaultSortOrder() {
        return SortOrder.DESCENDING;
    }

    @Override
    protected ChartLegendPosition getDefaultLegendPosition() {
        return ChartLegendPosition.W;
    }

    public boolean isFill() {
        return fill;
    }

    // Writes through the Property registered in initProperties, whose doSetValue assigns the
    // field; setShowDataLabels works the same way.
    public void setFill(boolean fill) {
        getProperties().getById(PROP_FILL).setValue(fill);
    }

    public Integer getSliceMargin() {
        return sliceMargin;
    }

    public boolean isShowDataLabels() {
        return showDataLabels;
    }

    public void setShowDataLabels(boolean showDataLabels) {
        getProperties().getById(PROP_SHOW_DATA_LABELS).setValue(showDataLabels);
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before the check so a thrown exception leaves it invalid; it
        // becomes valid again only with at most one series. Example: with two series the exception
        // points at getSeries().get(1), the second one; zero or one series passes.
        setValid(false);
        if (getSeries().size() > 1) {
            throw new InvalidNodeException(getSeries().get(1), CoreBundle.getString("PieChart.MESSAGE_VALIDATE_PIE_CHART_DATA_SERIES_MISSING"));
        }
        setValid(true);
    }

    @Override
    public boolean isCreateGroupOnExtraData() {
        return true;
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        // A ChartSeries that is not already a MultiColorChartSeries is copied into a new
        // MultiColorChartSeries and returned without going through super; every other node,
        // existing MultiColorChartSeries included, is handled by super.
        if (!(childNode instanceof MultiColorChartSeries)) {
            if (childNode instanceof ChartSeries) {
                MultiColorChartSeries multiColorChartSeries = new MultiColorChartSeries((ChartSeries) childNode);
                return multiColorChartSeries;
            }
        }
        return super.upgradeChildNode(childNode);
    }

    @Override
    protected void initDefaultChildren() {
        // The superclass's default children are created first, then one default
        // MultiColorChartSeries is appended as the pie's series.
        super.initDefaultChildren();
        MultiColorChartSeries chartSeries = NodeBuilder.createDefaultInstance(MultiColorChartSeries.class);
        getChildren().add(chartSeries);
    }

    @Override
    public String[] getColors() {
        // Only the first series' palette is used, matching the one-series limit in validate; the
        // cast expects that series to be a MultiColorChartSeries, which upgradeChildNode produces
        // from plain ChartSeries children. With no series an empty array is returned.
        if ( ! getSeries().isEmpty()) {
            return ColorUtil.decodeHexColors(((MultiColorChartSeries) getSeries().get(0)).getColorPalette());
        }
        return new String[0];
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // Values stored under the id "sliceMargin" are dropped instead of being handed to Chart;
        // every other id is passed to super unchanged.
        if (!propertyId.equals("sliceMargin")) {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
}
