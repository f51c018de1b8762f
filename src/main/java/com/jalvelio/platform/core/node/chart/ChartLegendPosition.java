/*
 * Lists the legend placements a chart offers, including NO_LEGEND, each with a localized display
 * text. Each constant reads its text from CoreBundle once, when the constant is created, and
 * toString returns that text. Code that needs a stable identifier should use name(), because
 * toString follows the bundle.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.resource.CoreBundle;

/**
 * Position of the chart labels.
 * 
 */
public enum ChartLegendPosition {
	NO_LEGEND {
		private final String text = CoreBundle.getString("ChartLegendPosition.NO_LEGEND");

		@Override
		public String toString() {
			return text;
		}
	},
	NE {
		private final String text = CoreBundle.getString("ChartLegendPosition.NE");

		@Override
		public String toString() {
			return text;
		}
	},
	E {
		private final String text = CoreBundle.getString("ChartLegendPosition.E");

		@Override
		public String toString() {
			return text;
		}
	},
	SE {
		private final String text = CoreBundle.getString("ChartLegendPosition.SE");

		@Override
		public String toString() {
			return text;
		}
	},
	NW {
		private final String text = CoreBundle.getString("ChartLegendPosition.NW");

		@Override
		public String toString() {
			return text;
		}
	},
	W {
		private final String text = CoreBundle.getString("ChartLegendPosition.W");

		@Override
		public String toString() {
			return text;
		}
	},
	SW {
		private final String text = CoreBundle.getString("ChartLegendPosition.SW");

		@Override
		public String toString() {
			return text;
		}
	}
}
