/*
 * Result that reports whether a data flow step has intermediate data and, if so, which output
 * qualifiers it is available under. It has two construction paths: a flag-only path that uses an
 * empty qualifier set, and one that takes the set directly.
 */
package com.jalvelio.platform.core.runtime.task.dataflow;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * Resultado de uma operação de obtenção de informaçãoes sobre os dados
 * intermediários de um componente de Fluxo de Dados.
 * 
 */
public class GetIntermediateDataDetailsResult implements OperationResult, Serializable {

    private boolean intermediateDataAvailable;
    private Set<Enum> availableOutputQualifiers;

    /**
     * Uses an immutable empty set, so this path never yields a null set, but adding to the
     * returned set throws UnsupportedOperationException.
     */
    public GetIntermediateDataDetailsResult(boolean intermediateDataAvailable) {
        this(intermediateDataAvailable, Collections.<Enum> emptySet());
    }

    /**
     * The set is stored without copying. Later changes the caller makes to it show through the
     * getter, and a null passed here is returned as null.
     */
    public GetIntermediateDataDetailsResult(boolean intermediateDataAvailable, Set<Enum> availableOutputQualifiers) {
        this.intermediateDataAvailable = intermediateDataAvailable;
        this.availableOutputQualifiers = availableOutputQualifiers;
    }

    public boolean isIntermediateDataAvailable() {
        return intermediateDataAvailable;
    }

    public Set<Enum> getAvailableOutputQualifiers() {
        return availableOutputQualifiers;
    }

}
