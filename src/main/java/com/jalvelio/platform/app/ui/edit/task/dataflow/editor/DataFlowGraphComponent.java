/*
 * Swing view for a DataFlowGraph, showing a visible dotted grid, white viewport background and
 * cell tooltips.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.mxgraph.swing.mxGraphComponent;

import java.awt.Color;

/**
 * Componente para exibicao do grafo
 */
class DataFlowGraphComponent extends mxGraphComponent {

	public DataFlowGraphComponent(DataFlowGraph graph) {
		super(graph);
		// Each zoom step scales by 10%.
		setZoomFactor(1.1);
		setGridStyle(mxGraphComponent.GRID_STYLE_DOT);
		setGridVisible(true);
		getViewport().setBackground(Color.WHITE);
		setToolTips(true);
	}
}
