/*
 * Passes records from the single input through unchanged until a configured maximum count is
 * passed, then reads and drops the rest of the input. init binds the first input accessor and
 * resets the counter. Each loadNextData call loads one input record, counts it and exposes it
 * through getData. Once the limit is exceeded, the call keeps reading without emitting anything,
 * and it stops with PENDING on cancellation or after a fixed number of reads so the caller can
 * resume the drain later.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.transform.CountDataReduction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="CountDataReduction", type="Manager")
public class CountDataReductionProcessor extends DataStepProcessor<CountDataReduction> {

    private DataAccessor inputDataAccessor;
    private Data data;

    /**
     * Counts only the AVAILABLE record loaded by the first read of each call; records consumed
     * inside the drain loop are not counted. Once the count is past the maximum it stays past it,
     * so every later call goes straight back to draining.
     */
    private int dataCount;

    @Override
    protected void init() throws DataFlowException {
        inputDataAccessor =
                getInputDataAccessors().get(0);        

        // data stays null until a record within the limit is loaded, so getData returns null after
        // a discarded or missing record.
        data = null;
        dataCount = 0;
    }

    @Override
    protected void end() throws DataFlowException {
        inputDataAccessor = null;

        data = null;
        dataCount = 0;
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {

        try {
            // Reset state...
            data = null;

            DataStatus dataStatus = inputDataAccessor.loadNextData();

            // Conta o registro carregado, se houver...
            if (dataStatus == DataStatus.AVAILABLE) {

                dataCount++;

                // With a maximum of 3, records 1 to 3 are returned; the fourth makes dataCount 4
                // and is discarded with data still null, and the drain starts.
                if (dataCount > getDataStep().getMaxDataCount()) {
                    int countToPending = 0;
                    // Número máximo de dados excedido.
                    // Rastreia demais dados e verifica se ainda há dados...
                    while (dataStatus == DataStatus.AVAILABLE) {
                        // Gera PENDING todas as x iterações para evitar bloqueio...
                        if ((countToPending >= RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING)
                                || isCancelRequested()) {
                            // The drain resumes on the next call, whose first read hits this
                            // branch again because dataCount is still above the maximum.
                            dataStatus = DataStatus.PENDING;
                            return dataStatus;
                        }

                        dataStatus = inputDataAccessor.loadNextData();

                        countToPending++;
                    }

                    // Reports whatever non-AVAILABLE status ended the drain, with data still null,
                    // so no extra record is emitted.
                    return dataStatus;
                }

                // Recupera o registro...
                data = inputDataAccessor.getData();

            }

            return dataStatus;

        } catch (DataFlowException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new DataFlowException(
                    getDataStep().getName(), "Erro no processamento de dados.", ex);
        }
    }

    @Override
    protected Data getData() {
        return data;
    }
}
