package com.jalvelio.platform.core.runtime.task;

/**
 * Exceção lançada quando um agendamento é tentando ser validado e o mesmo possui informações inválidas.
 */
public class InvalidScheduleException extends IllegalArgumentException {

    /**
     * Inicializa uma instância da classe {@code InvalidScheduleException}.
     * 
     * @param s Mensagem analítica da exceção que ocorreu. 
     */
    public InvalidScheduleException(String s) {
        // Extends IllegalArgumentException, so it is unchecked and callers are not forced to catch
        // it.
        super(s);
    }    
}
