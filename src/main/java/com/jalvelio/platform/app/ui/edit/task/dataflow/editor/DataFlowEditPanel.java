package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;

/**
 * Editor de DataFlow
 */
class DataFlowEditPanel extends DefaultNodeDetailsPanel {

	/**
	 * Creates new form DataFlowEditPanel
	 */
	public DataFlowEditPanel() {

	}

}
