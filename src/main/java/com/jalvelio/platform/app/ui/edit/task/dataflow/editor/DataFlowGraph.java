package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.mxgraph.model.mxGeometry;
import com.jalvelio.platform.app.ui.edit.NodeToolTipBuilder;
import com.jalvelio.platform.app.ui.mxgraph.JalvelioGraph;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;

/**
 * Gerenciador do Grafo
 */
class DataFlowGraph extends JalvelioGraph {

	public DataFlowGraph() {
		super();
	}

	@Override
	public Object createEdge(Object parent, String id, Object value,
			Object source, Object target, String style) {
		// Every edge becomes a DataLinkCell, whatever the caller asks for; the id is set on the
		// cell so the model keeps the caller's id.
		DataLinkCell linkCell = new DataLinkCell(value, new mxGeometry(), style);
		linkCell.setId(id);
		// Atribuir um geometry relativo
		linkCell.getGeometry().setRelative(true);
		return linkCell;
	}

	/**
	 * Célula que origina uma conexao
	 *
	 * @param cell Célula
	 * @return true se for um DataStepCell cujo DataStep ainda aceita saídas, senão false
	 */
	@Override
	public boolean isValidSource(Object cell) {
		if (cell instanceof DataStepCell) {
			DataStep dataStep = ((DataStepCell) cell).getDataStep();
			if (dataStep == null) {
				return false;
			}
			// Counts free output slots, e.g. a maximum of 1 with one link already gives 0, so no
			// new link can start here; other cell types defer to JalvelioGraph.
			return (dataStep.getMaxOutputSteps() - dataStep.getOutputSteps().size()) > 0;
		}
		return super.isValidSource(cell);
	}

	/**
	 * Célula que recebe uma conexao
	 *
	 * @param cell Célula
	 * @return true se for um DataStepCell cujo DataStep ainda aceita entradas, senão false
	 */
	@Override
	public boolean isValidTarget(Object cell) {
		if (cell instanceof DataStepCell) {
			DataStep dataStep = ((DataStepCell) cell).getDataStep();
			if (dataStep == null) {
				return false;
			}
			// Counts free input slots the same way, so a full step accepts no new incoming link.
			return (dataStep.getMaxInputSteps() - dataStep.getInputSteps().size()) > 0;
		}
		return super.isValidTarget(cell);
	}

	/**
	 * Definir o status de um DataStepCell
	 *
	 * @param status Status
	 * @param cells DataStepCell
	 */
	public void setCellStatus(DataStepStatus status, Object[] cells) {
		// Groups all style changes into one model update; endUpdate runs in finally so the update
		// is closed even when a non-DataStepCell throws, and cells handled before it keep their
		// new status.
		getModel().beginUpdate();
		try {
			for (Object cell : cells) {
				if (!(cell instanceof DataStepCell)) {
					throw new RuntimeException("Cells must be a DataStepCell.");
				}
				DataStepCell dataStepCell = (DataStepCell) cell;
				dataStepCell.setStatus(status);
				// The style is derived from the cell, so it must be computed after setStatus.
				setCellStyle(DataStepCell.formatStyle(dataStepCell), new Object[]{cell});
			}
		} finally {
			getModel().endUpdate();
		}
	}

	@Override
	public String getToolTipForCell(Object cell) {
		if (cell instanceof DataStepCell) {
			DataStepCell dataStepCell = (DataStepCell) cell;
			if (dataStepCell.getDataStep() != null) {
				return NodeToolTipBuilder.getToolTipText(dataStepCell.getDataStep());
			}
		}
		// Edges, other cells and cells without a DataStep get no tooltip.
		return null;
	}

}
