/*
 * Swing component that shows the browser graph. Each zoom step scales by 1.1, a dotted grid is
 * drawn on a white viewport, and tooltips are turned on so BrowserGraph's cell tooltips can show.
 */
package com.jalvelio.platform.app.model.browser;

import com.mxgraph.swing.mxGraphComponent;

import java.awt.Color;

/**
 * Browser diagram graph component.
 * <p/>
 */
class BrowserGraphComponent extends mxGraphComponent {
	
	public BrowserGraphComponent(BrowserGraph graph) {
		super(graph);
		setZoomFactor(1.1);
	    setGridStyle(mxGraphComponent.GRID_STYLE_DOT);
	    setGridVisible(true);		
		getViewport().setBackground(Color.WHITE);
		setToolTips(true);		
	}

}
