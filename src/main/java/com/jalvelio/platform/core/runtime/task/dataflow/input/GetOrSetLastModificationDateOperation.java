/*
 * Describes a request to read or to write the last-modification date used by one data input of a
 * data flow in a model. The constructor chosen fixes the mode: the three-argument one reads and
 * the four-argument one writes. isGetting exposes that mode to whatever processes the operation.
 */
package com.jalvelio.platform.core.runtime.task.dataflow.input;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;
import java.util.Date;

/**
 * Operação de obtenção ou determinação da data de última modificação usada em
 * uma entrada de um Fluxo de Dados.
 * 
 */
@ClassId("GetOrSetLastModificationDateOperation")
public class GetOrSetLastModificationDateOperation extends AbstractOperation implements Operation, Serializable {

    private String dataFlowId;
    private String elementDataInputId;
    private Date newLastModificationDate;

    /**
     * True only when built by the three-argument constructor. This flag, not whether the date is
     * null, tells reading from writing.
     */
    private boolean getting;

    public GetOrSetLastModificationDateOperation(String modelId, String dataFlowId, String elementDataInputId) {
        super(modelId);
        this.dataFlowId = dataFlowId;
        this.elementDataInputId = elementDataInputId;
        this.newLastModificationDate = null;
        this.getting = true;
    }

    /**
     * Write mode: getting becomes false even if newLastModificationDate is null. The Date is kept
     * by reference, so later changes to the caller's Date object show through the getter.
     */
    public GetOrSetLastModificationDateOperation(String modelId, String dataFlowId, String elementDataInputId, Date newLastModificationDate) {
        super(modelId);
        this.dataFlowId = dataFlowId;
        this.elementDataInputId = elementDataInputId;
        this.newLastModificationDate = newLastModificationDate;
        this.getting = false;
    }

    public String getElementDataInputId() {
        return elementDataInputId;
    }

    public String getDataFlowId() {
        return dataFlowId;
    }

    /**
     * Always null in read mode.
     */
    public Date getNewLastModificationDate() {
        return newLastModificationDate;
    }

    public boolean isGetting() {
        return getting;
    }

    @Override
    public String getName() {
        return "Obtenção ou definição de última data de modificação a ser usada";
    }

}
