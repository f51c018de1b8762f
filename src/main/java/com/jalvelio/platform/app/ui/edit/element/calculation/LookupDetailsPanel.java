/*
 * Shows a Lookup's data sources in a single tab backed by LookupSourcesPanel, and rebuilds that
 * table whenever the lookup's groupOperation property changes. The listener is attached in prepare
 * and detached in dispose, so both calls must run against the same node.
 */
package com.jalvelio.platform.app.ui.edit.element.calculation;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;

public class LookupDetailsPanel extends DefaultNodeDetailsPanel {
    
    private LookupSourcesPanel lookupSourcesPanel;
    private NodeListener lookupListener;

    public LookupDetailsPanel() {
        lookupSourcesPanel = new LookupSourcesPanel();
        addTab("Fontes de Dados", lookupSourcesPanel);
        
        lookupListener = new NodeListener() {
            public void changed(NodeEvent e) {
                if(e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED) {
                    // Only a groupOperation change triggers refreshData, which builds a new table
                    // model and so recomputes the columns.
                    if(e.getPropertyEvent().getProperty().getId().equals("groupOperation"))  {
                        lookupSourcesPanel.refreshData();
                    }
                }
            }
        };
    }

    @Override
    public void setNode(Node node) {
        super.setNode(node);
        // The cast requires the node to be a Lookup; setLookup immediately rebuilds the table for
        // it.
        lookupSourcesPanel.setLookup((Lookup)node);
    }

    @Override
    public void prepare() {
        super.prepare();
        
        getNode().addNodeListener(lookupListener);
    }

    @Override
    public void dispose() {
        super.dispose();
        
        getNode().removeNodeListener(lookupListener);
    }
    
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // LookupSource children get the sources tab and a row selection; any other child goes to
        // the base panel.
        if(childNode instanceof LookupSource) {
            super.setSelectedTab(lookupSourcesPanel);
            lookupSourcesPanel.selectLookupSource((LookupSource)childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    
}
