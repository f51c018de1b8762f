/*
 * Base graph for the application's diagrams on the JGraphX library. A static block sets
 * library-wide look constants, and the constructor locks cells against editing, resizing,
 * disconnection and dangling edges.
 */
package com.jalvelio.platform.app.ui.mxgraph;

import com.mxgraph.swing.util.mxSwingConstants;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;

import java.awt.BasicStroke;
import java.awt.Color;

public abstract class JalvelioGraph extends mxGraph {

	public static final String DEFAULT_COMPONENT_COLOR = "#FFFFDC";
	public static final String BOLD_COMPONENT_COLOR = "orange";
	public static final String DEFAULT_DEPRECATED_COMPONENT_COLOR = "#C0C0C0";

	public static final String BOLD_DEPRECATED_COMPONENT_COLOR = "gray";
	public static final String RUNNING_COMPONENT_COLOR = "green";

	public static final String ERROR_COMPONENT_COLOR = "red";

	private static final Color LIGHT_BLUE_COLOR = new Color(0, 180, 255);
	
	static {
		// These are static fields of the library, so once this class loads they change handles,
		// selection colors and strokes for every graph in the JVM.
		mxConstants.CONNECT_HANDLE_ENABLED = true;
		mxConstants.RECTANGLE_ROUNDING_FACTOR = 0.3;

		mxSwingConstants.EDGE_SELECTION_COLOR = LIGHT_BLUE_COLOR;
		mxSwingConstants.VERTEX_SELECTION_COLOR = LIGHT_BLUE_COLOR;
		mxSwingConstants.HANDLE_FILLCOLOR = LIGHT_BLUE_COLOR;
		mxSwingConstants.LOCKED_HANDLE_FILLCOLOR = Color.LIGHT_GRAY;

		mxSwingConstants.EDGE_SELECTION_STROKE = new BasicStroke(2);
		mxSwingConstants.VERTEX_SELECTION_STROKE = new BasicStroke(2);
	}

	public JalvelioGraph() {
		setCellsEditable(false);
		setCellsResizable(false);
		setAllowDanglingEdges(false);
		setGridEnabled(false);
		setCellsDisconnectable(false);
	}
}
