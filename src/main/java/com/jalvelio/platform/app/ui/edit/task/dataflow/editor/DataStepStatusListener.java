package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;

/** Listener para eventos de atualização no status de um passo de um fluxo de dados.
 */
interface DataStepStatusListener {

    /**
     * Called with CLEAR after the step's intermediate data is removed.
     */
    public void updateStatus(DataStep dataStep, DataStepStatus status);
}
