/*
 * Splits a single input into YES and NO outputs, using a FilterManager evaluation of each record.
 * A loadNextData call for one qualifier first serves records already buffered for it. Otherwise it
 * reads input until a record matches that qualifier. Non-matching records are buffered for the
 * other output if it is active, and dropped if it is not. getLocalRetentionCount reports how many
 * records are waiting in both buffers.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.transform.DataFilter;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataFilterQualifier;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.LinkedList;
import java.util.logging.Logger;

@CompanionClass(classId="DataFilter", type="Manager")
public class DataFilterProcessor extends DataStepProcessor<DataFilter> {
    private static final Logger logger =
            Logger.getLogger(DataFilterProcessor.class.getName());

    private DataAccessor inputDataAccessor = null;

    private FilterManager filterManager = null;

    /**
     * A buffer exists only for an active output; null means records meant for that output are
     * dropped.
     */
    private LinkedList<Data> retainedDatasYes;
    private LinkedList<Data> retainedDatasNo;

    private Data currentData = null;

    @Override
    public void init() throws DataFlowException {
        try {
            currentData = null;

            retainedDatasYes = null;
            retainedDatasNo = null;

            if (getActiveOutputQualifiers().contains(DataFilterQualifier.YES)) {
                retainedDatasYes = new LinkedList<Data>();
            }

            if (getActiveOutputQualifiers().contains(DataFilterQualifier.NO)) {
                retainedDatasNo = new LinkedList<Data>();
            }

            // At least one of YES or NO must be active, otherwise initialization fails.
            if ((retainedDatasYes == null)
                    && (retainedDatasNo == null)) {
                throw new Exception("Nenhuma saída válida foi definida.");
            }

            // Initialize the state...
            inputDataAccessor = getInputDataAccessors().get(0);

            // The filter manager is created from the step's filter definition and then evaluates
            // every input record.
            filterManager = (FilterManager)ManagerFactory.newInstance(getDataStep().getFilter());

        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        currentData = null;

        inputDataAccessor = null;
        filterManager = null;

        retainedDatasYes = null;
        retainedDatasNo = null;
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            boolean isQualifierYes, isQualifierNo;

            // Validate the output qualifier...
            if (outputQualifier instanceof DataFilterQualifier) {
                DataFilterQualifier qualifier = (DataFilterQualifier)outputQualifier;

                isQualifierYes = qualifier == DataFilterQualifier.YES;
                isQualifierNo = qualifier == DataFilterQualifier.NO;

            } else {
                throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.",
                        new IllegalArgumentException("The outputQualifier '" + outputQualifier + "' is not supported."));
            }

            // Verifica se o próximo registro está em um buffer...
            if (isQualifierYes) {
                // Buffered records are served first, oldest first: pop takes from the head while
                // add appends at the tail.
                if ((retainedDatasYes != null) && !retainedDatasYes.isEmpty()) {
                    currentData = retainedDatasYes.pop();

                    return DataStatus.AVAILABLE;
                }
            } else if (isQualifierNo) {
                if ((retainedDatasNo != null) && !retainedDatasNo.isEmpty()) {
                    currentData = retainedDatasNo.pop();

                    return DataStatus.AVAILABLE;
                }
            } else {
                // Reached when the qualifier is a DataFilterQualifier other than YES or NO.
                throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.",
                        new IllegalArgumentException("The outputQualifier '" + outputQualifier + "' is not supported."));
            }

            // Consulta o acessador em busca do próximo registro válido...
            DataStatus dataStatus = inputDataAccessor.loadNextData();

            int count = 0;

            while (dataStatus == DataStatus.AVAILABLE) {

                // Cancellation ends this output with NOT_AVAILABLE instead of pausing it with
                // PENDING.
                if (isCancelRequested()) {
                    dataStatus = DataStatus.NOT_AVAILABLE;
                    return dataStatus;
                }

                Data data = inputDataAccessor.getData();

                boolean isEvaluatedYes =
                        filterManager.evaluate(data);

                // Verifica se o registro corresponde a saída solicitada...
                if ((isEvaluatedYes && isQualifierYes) || (!isEvaluatedYes && isQualifierNo)) {
                    currentData = data;
                    return dataStatus;
                }

                // O registro será adicionado no buffer de outra saída, se houver...
                currentData = null;
                if (isQualifierYes && (retainedDatasNo != null)) {
                    retainedDatasNo.add(data);
                } else if (isQualifierNo && (retainedDatasYes != null)) {
                    retainedDatasYes.add(data);
                }

                // Gera PENDING todas as x iterações para evitar bloqueio...
                count++;
                // Pauses with PENDING after more than DATA_FLOW_MAX_COUNT_TO_PENDING records
                // routed away from the requested output; the next call resumes reading the input.
                if (count > RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING) {
                    dataStatus = DataStatus.PENDING;
                    return dataStatus;
                }

                dataStatus = inputDataAccessor.loadNextData();
            }

            return dataStatus;

        } catch (DataFlowException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.", ex);
        }
    }

    @Override
    protected Data getData() {
        return currentData;
    }

    @Override
    public long getLocalRetentionCount() {
        long count = 0;

        if (retainedDatasYes != null) {
            count+= retainedDatasYes.size();
        }

        if (retainedDatasNo != null) {
            count+= retainedDatasNo.size();
        }

        return count;
    }
}
