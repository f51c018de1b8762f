/*
 * Builds the Swing view of the browser. It creates a BrowserGraph and shows it through a
 * BrowserGraphComponent that fills the panel. It also creates the BrowserImpl that places sites
 * and links on that same graph. refreshModel and dispose simply forward to that browser.
 */
package com.jalvelio.platform.app.model.browser;

import com.mxgraph.swing.handler.mxRubberband;
import com.jalvelio.platform.app.ui.util.GuiBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

class BrowserDiagram extends JPanel {
			
	private BrowserGraphComponent graphComponent;
	private BrowserImpl browser;
	
	public BrowserDiagram(BrowserContextImpl browserContext) {		
		BrowserGraph browserGraph = new BrowserGraph();		
		graphComponent = new BrowserGraphComponent(browserGraph);
		GuiBuilder.configureScrollPane(graphComponent, 10);
		// Registering with the shared ToolTipManager is what lets the graph's per-cell tooltips
		// appear.
		ToolTipManager.sharedInstance().registerComponent(graphComponent);		
		// The rubberband attaches itself to the component to allow drag-selection, so the instance
		// need not be kept.
		new mxRubberband(graphComponent);
		browser = new BrowserImpl(browserContext, browserGraph);
		setLayout(new BorderLayout());
		add(graphComponent, BorderLayout.CENTER);
	}
	
	public BrowserGraph getGraph() {
		// The cast holds because the constructor always builds the component over a BrowserGraph.
		return (BrowserGraph)graphComponent.getGraph();
	}
		
	public BrowserGraphComponent getGraphComponent() {
		return graphComponent;
	}
	
	public BrowserImpl getBrowser() {
		return browser;
	}
	
	public void refreshModel() {
		browser.refreshModel();
	}
	
	public void dispose() {
		browser.dispose();
	}

}
