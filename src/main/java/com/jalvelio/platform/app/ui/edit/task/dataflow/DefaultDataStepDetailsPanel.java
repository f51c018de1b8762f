/*
 * Details panel for DataStep nodes that behaves like DefaultNodeDetailsPanel except that its node
 * properties panel hides the positionX and positionY properties.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;

public class DefaultDataStepDetailsPanel<T extends DataStep> extends DefaultNodeDetailsPanel<T> {

	/**
	 * Creates new form DefaultDataStepDetailsPanel
	 */
	public DefaultDataStepDetailsPanel() {
		// Ocultar as propriedades de posição
		getNodePropertiesPanel().getIgnoredPropertyIds().add("positionX");
		getNodePropertiesPanel().getIgnoredPropertyIds().add("positionY");
	}
}
