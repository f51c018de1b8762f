/*
 * Checked exception that carries a source string next to the message, so error reports can say
 * which step or control failed.
 */
package com.jalvelio.platform.runtime.task.dataflow;

/**
 * Erro da execução de um fluxo de dados, com a origem (nome do passo ou controle do fluxo).
 */
public class DataFlowException extends Exception {

    /**
     * Final and set by both constructors. It is stored as given, so it is null if the caller
     * passes null.
     */
    private final String source;

    public DataFlowException(String source, String message) {
        super(message);
        this.source = source;
    }

    public DataFlowException(String source, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
