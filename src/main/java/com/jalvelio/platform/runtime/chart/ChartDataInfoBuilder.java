/*
 * Turns incoming rows into chart data for one chart, with one value builder per series. The
 * constructor picks a builder for each series, processData passes each Data to all of them, and
 * build collects each builder's results into a ChartData slot indexed by series position, then
 * sorts and trims the result. Rows go in through processData, then build must run before
 * getDataInfo, which returns null until then; close closes every series builder.
 */
package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.chart.ChartSeries;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.core.runtime.chart.ChartDataInfo;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewValues;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.runtime.transformation.FieldValuesBuilder;
import com.jalvelio.platform.runtime.transformation.FullInfoBuilderException;
import com.jalvelio.platform.runtime.transformation.GroupTransformationBuilder;
import com.jalvelio.platform.util.ListMap;

import java.util.ArrayList;
import java.util.List;

public class ChartDataInfoBuilder implements DataInfoBuilder<ChartDataInfo> {
	private final Chart chart;
    /**
     * Kept in the same order as chart.getSeries(), because build relies on index i matching both
     * the series and its ChartData slot.
     */
    private final List<DataInfoBuilder> seriesInfoBuilders;
	private ChartDataInfo chartDataInfo;

	public ChartDataInfoBuilder( ExecutionContext context, Chart chart, int maxDataCount ) {
		this.chart = chart;
        seriesInfoBuilders = new ArrayList<DataInfoBuilder>();
		for ( ChartSeries series: chart.getSeries() ) {
			// A series without a transformation reads raw rows over the fields [primary,
			// secondary], so each value row has the primary value at 0 and the secondary at 1, and
			// build reads them back by those positions.
			if (  series.getTransformation() == null ) {
                List<Field> fields = new ArrayList<Field>();
                fields.add( series.getPrimaryField() );
                fields.add(series.getSecondaryField());
                DataInfoBuilder infoBuilder = new FieldValuesBuilder(fields, series.getFilter(), maxDataCount );
                seriesInfoBuilders.add( infoBuilder );
            } else if ( series.getTransformation() instanceof GroupTransformation ) {
                GroupTransformation groupTransformation = (GroupTransformation) series.getTransformation();
                GroupTransformationBuilder infoBuilder = new GroupTransformationBuilder();
                infoBuilder.open(
                        groupTransformation,
                        context,
                        false,
                        series.getFilter(),
                        maxDataCount );
                seriesInfoBuilders.add( infoBuilder );
            } else {
			    // Any other transformation kind fails during construction, so such a chart never
			    // reaches processData.
			    throw new RuntimeException("Unsupported transformation type: " + series.getTransformation().getClass().getName() );
            }
		}
	}

	@Override
	public void build() {
		// One slot per series; with three series, values from the second series go into slot 1.
		ChartData chartData = new ChartData( seriesInfoBuilders.size() );

        for ( int i = 0; i < seriesInfoBuilders.size(); ++i ) {
            DataInfoBuilder infoBuilder = seriesInfoBuilders.get( i );
            infoBuilder.build();
            DataInfo sessionInfo;
            // A builder may return its results in several DataInfo chunks, so getDataInfo is read
            // again until a chunk reports isLast, and every chunk is added to the same slot.
            do {
                sessionInfo = infoBuilder.getDataInfo();
                if ( sessionInfo instanceof FieldValuesDataInfo ) {
                    FieldValuesDataInfo dataValuesSessionInfo = (FieldValuesDataInfo) sessionInfo;
                    for ( Object [] valuesList: dataValuesSessionInfo.getFieldValuesList() ) {
                        // Secondary values must be Numbers, otherwise the cast throws
                        // ClassCastException.
                        chartData.put( valuesList[0], (Number) valuesList[1], i );
                    }
                } else if ( sessionInfo instanceof GroupViewDataInfo) {
                    GroupViewDataInfo groupViewSessionInfo = (GroupViewDataInfo) sessionInfo;
                    ChartSeries chartSeries = chart.getSeries().get(i);
                    GroupTransformation groupTransformation = (GroupTransformation) chartSeries.getTransformation();
                    // Only the last grouping level is charted: with getLevelCount() of 2, values
                    // come from level index 1.
                    int dataOutputIndex = groupTransformation.getLevelCount() - 1;
                    GroupViewValues groupViewValues = groupViewSessionInfo.getValuesForLevel(dataOutputIndex);
                    if ( groupViewValues != null ) {
                        ListMap<Field> allFields = groupTransformation.getDataOutputFields(dataOutputIndex);
                        // Positions are looked up in that level's output fields, since grouped
                        // rows are not laid out as [primary, secondary].
                        int primaryFieldIndex = allFields.indexOf( chartSeries.getPrimaryField() );
                        int secondaryFieldIndex = allFields.indexOf( chartSeries.getSecondaryField() );
                        for ( Object [] values: groupViewValues.getValuesList() ) {
                            Object value1 = values[ primaryFieldIndex ];
                            Number value2 = (Number) values[ secondaryFieldIndex ];
                            chartData.put(value1, value2, i);
                        }
                    }
                } else {
                    throw new RuntimeException("Unsupported SessionInfo type: " + sessionInfo.getClass().getName() );
                }
            } while ( ! sessionInfo.isLast() );
        }
		// Sorting runs once, after every series has been merged into chartData.
		chartData.sort(chart.getSortFieldType(), chart.getSortOrder());
        // Trims to the chart's own getMaxDataCount, which is separate from the maxDataCount given
        // to each series builder, and passes the isCreateGroupOnExtraData flag along.
        chartData.reduce(chart.getMaxDataCount(), chart.isCreateGroupOnExtraData());
		chartDataInfo = new ChartDataInfo(chartData);
	}

    @Override
    public void close() {
        for (DataInfoBuilder infoBuilder: seriesInfoBuilders ) {
            infoBuilder.close();
        }
    }

    @Override
	public ChartDataInfo getDataInfo() {
		return chartDataInfo;
	}

    @Override
    public void processData( Data data ) throws FullInfoBuilderException {
        for (DataInfoBuilder infoBuilder: seriesInfoBuilders ) {
            infoBuilder.processData(data);
        }
    }
}
