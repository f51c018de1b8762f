/*
 * Implements a data-flow step that holds chart child nodes (bar, line and pie, per its node
 * specification), exposes no output fields and allows no output steps. Its validation passes only
 * when at least one chart child is present.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ChartsViewer")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ChartsViewer_16x16.png",
        children = {
            @Child(
                    classId = "BarChart",
                    editable = true),
            @Child(
                    classId = "LineChart",
                    editable = true),
            @Child(
                    classId = "PieChart",
                    editable = true)
        }
)
public class ChartsViewer extends DataStep {
    @ChildNode(Chart.class)
    private ListMap<Chart> charts;
    
    @Override
    public Field getFieldById(String fieldId) {
        // Any id gives null, because this step exposes no fields, as the empty list from
        // doGetFields also shows.
        return null;
    }
    
    @Override
    protected ListMap<Field> doGetFields() {
        return ListMaps.emptyListMap();
    }
    
    @Override
    public int getMaxOutputSteps() {
        // Zero output steps allowed, so no other step can take data from this one.
        return 0;
    }
    
    public ListMap<Chart> getCharts() {
        return charts;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // Validity is cleared before the check, so the node stays marked invalid if the empty-list
        // exception is thrown. It is set back to true only after every check has passed.
        setValid(false);
        if (charts.isEmpty()) {
            throw new InvalidNodeException(this, CoreBundle.getString("ChartsViewer.MESSAGE_VALIDATE_AT_LEAST_ONE_GRAPHIC_MUST_BE_DEFINED"));
        }
        setValid(true);
    }
}
