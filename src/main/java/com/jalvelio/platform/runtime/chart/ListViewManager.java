/*
 * Builds data for a list view node: the fields of its columns, in column order, together with the
 * node's filter, go to a FieldValuesBuilder capped at maxDataCount.
 */
package com.jalvelio.platform.runtime.chart;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.presentation.ListView;
import com.jalvelio.platform.core.node.element.presentation.ListViewColumn;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.PresentationViewManager;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.runtime.transformation.FieldValuesBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;

@CompanionClass(classId = "ListView", type = "Manager" )
public class ListViewManager extends PresentationViewManager<ListView> {
    @Override
    public DataInfoBuilder newDataInfoBuilder(ExecutionContext context, DataSet dataSet, int maxDataCount ) {
        List<Field> fields = new ArrayList<Field>();
        // Column order sets field order, so each value row lines up with the columns; a column
        // listed twice adds its field twice.
        for ( ListViewColumn column: getNode().getColumns() ) {
            fields.add( column.getField() );
        }
        // The dataSet argument is ignored, and each call builds a new builder.
        DataInfoBuilder infoBuilder = new FieldValuesBuilder( fields, getNode().getFilter(), maxDataCount );
        return infoBuilder;
    }
}
