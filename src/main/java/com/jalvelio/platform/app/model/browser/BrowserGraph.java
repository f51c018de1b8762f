/*
 * Graph used by the browser, with edge bending disabled. A cell's tooltip is its SiteCell text;
 * any other cell, such as a link, gets null and therefore no tooltip.
 */
package com.jalvelio.platform.app.model.browser;

import com.jalvelio.platform.app.ui.mxgraph.JalvelioGraph;

/**
 * Browser graph.
 * <p/>
 */
class BrowserGraph extends JalvelioGraph {
	
	public BrowserGraph() {
		setCellsBendable(false);
	}
	
	@Override
	public String getToolTipForCell(Object cell) {
		if (cell instanceof SiteCell) {
			SiteCell siteCell = (SiteCell)cell;
	    	return siteCell.getToolTipText();
		} else {
			return null;
    	}
	}

}
