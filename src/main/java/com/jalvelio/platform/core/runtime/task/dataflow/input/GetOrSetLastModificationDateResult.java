package com.jalvelio.platform.core.runtime.task.dataflow.input;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.Date;

/**
 * Resultado da operação de obtenção ou definição de data de última modificação
 * a ser usada em entrada de dados de Fluxo de Dados.
 * 
 */
public class GetOrSetLastModificationDateResult implements OperationResult, Serializable {

    private Date lastModificationDate;

    /**
     * The Date is mutable and stored without copying, so later changes to it by the caller show
     * through the getter.
     */
    public GetOrSetLastModificationDateResult(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

}
