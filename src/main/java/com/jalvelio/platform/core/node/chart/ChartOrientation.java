/*
 * Two chart orientations, each caching its CoreBundle text at creation and returning it from
 * toString; name() still gives the constant's identifier.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Chart orientation.
 * 
 */
@ClassId("ChartOrientation")
public enum ChartOrientation {
	VERTICAL {
		private final String text = CoreBundle.getString("ChartOrientation.VERTICAL");
		
		@Override
		public String toString() {
			return text;
		}
	}, 
	HORIZONTAL {
		private final String text = CoreBundle.getString("ChartOrientation.HORIZONTAL");
		
		@Override
		public String toString() {
			return text;
		}
	};
}
