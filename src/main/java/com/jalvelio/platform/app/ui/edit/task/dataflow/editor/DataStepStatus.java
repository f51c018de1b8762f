package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

/** Status de um passo de dados.
 */
enum DataStepStatus {

    /** Nenhum dado disponível. */
    CLEAR,

    /** Há dados disponíveis. */
    DATA
}
