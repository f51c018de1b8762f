/*
 * Edits a chart series node, adding a "Dados" tab that shows the series' transformation and
 * sending child selection to that tab when the child is a transformation or lies under the series'
 * transformation.
 */
package com.jalvelio.platform.app.ui.edit.chart;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.element.presentation.ViewTransformationPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.chart.ChartSeries;
import com.jalvelio.platform.core.node.transformation.Transformation;

public class ChartSeriesDetailsPanel extends DefaultNodeDetailsPanel {
    
    private ViewTransformationPanel viewTransformationPanel = new ViewTransformationPanel();

    public ChartSeriesDetailsPanel() {
        addTab("Dados", viewTransformationPanel);
        
    }

    @Override
    public void setNode(Node node) {
        super.setNode(node);
        
        // The cast throws ClassCastException for any node that is not a ChartSeries; the super
        // call runs first, so the base panel has the node before the tab is bound.
        ChartSeries chartSeries = (ChartSeries)node;
        viewTransformationPanel.setTransformableNode(chartSeries);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        ChartSeries chartSeries = (ChartSeries)getNode();
        
        // A Transformation child only switches to the tab; a node under the series' transformation
        // also gets selected inside it; anything else goes to the base panel.
        if (childNode instanceof Transformation) {
            setSelectedTab(viewTransformationPanel);
            
        } else if (NodeUtil.isDescendant(chartSeries.getTransformation(), childNode)) {
            setSelectedTab(viewTransformationPanel);
            viewTransformationPanel.selectChildNode(childNode);
            
        } else {
            super.selectChildNode(childNode, propertyId);
            
        }
        
    }
    

}
