/*
 * Groups and aggregates the whole single input in memory, then emits one record per aggregated
 * group. Each loadNextData call first runs buildAggregation, which feeds input records into a
 * GroupTransformationBuilder and returns PENDING to pause between batches or on cancellation. When
 * the input is exhausted, the builder is built and values are read for the grouping level equal to
 * the number of grouped fields. Each later call turns the next values array into a MemoryData,
 * moving to the next session info when a list runs out, until the last session is exhausted or a
 * list is empty.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataAggregation;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewValues;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.runtime.transformation.GroupTransformationBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="DataAggregation", type="Manager")
public class DataAggregationProcessor extends DataStepProcessor<DataAggregation> {

    private DataAccessor dataAccessor = null;
    
    /**
     * A new MemoryData is built for every emitted group, so the record returned by getData is
     * never reused.
     */
    private MemoryData currentData;

    // controla o período de processamento...
    private boolean aggregationLoaded;

    private GroupTransformationBuilder groupTransformationBuilder;
    private GroupViewValues groupViewValues;
    private GroupViewDataInfo groupViewSessionInfo;
    /**
     * Position in the current values list; -1 means before the first entry, because loadNextData
     * increments it before reading.
     */
    private int valuesIndex;
    
    /**
     * Values are requested at this level; with two grouped fields, level 2 is used.
     */
    private int outputLevel;
    private boolean isComplete;

    @Override
    protected void init() throws DataFlowException {

        try {

            // Recupera a entrada...
            dataAccessor = getInputDataAccessors().get(0);
            
            // Initialize state...
            currentData = null;
            groupViewValues = null;
            groupViewSessionInfo = null;
            valuesIndex = -1;

            outputLevel = getNode().getGroupTransformation().getGroupedFields().size();

            isComplete = false;
            
            // Prepara a agregação...
            groupTransformationBuilder = new GroupTransformationBuilder();
            // The builder must be opened here, before buildAggregation passes it any data.
            groupTransformationBuilder.open(getNode().getGroupTransformation(), getContext(), false);

        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        dataAccessor = null;        
        currentData = null;
    }

    @Override
    protected Data getData() {
        return currentData;
    }

    /**
     * Streams the entire input into the builder before anything is emitted. A PENDING return
     * pauses the load and the next call continues it. Once the aggregation is loaded, this returns
     * NOT_AVAILABLE, which the caller treats as ready.
     */
    private DataStatus buildAggregation() throws DataFlowException {
        // Processa a agregação, se necessário...
        if (!aggregationLoaded) {

            // Lê a entrada completa...
            DataStatus dataStatus = dataAccessor.loadNextData();
            try {
                int count = 0;

                while (dataStatus == DataStatus.AVAILABLE) {
                    Data inputData = dataAccessor.getData();

                    groupTransformationBuilder.processData(inputData);

                    // Gera PENDING todas as x iterações para evitar bloqueio...
                    count++;
                    // The record just processed has already been handed to the builder, so the
                    // resumed call starts with a fresh loadNextData and loses nothing.
                    if ((count > RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING)
                            || isCancelRequested()) {
                        dataStatus = DataStatus.PENDING;
                        break;
                    }

                    dataStatus = dataAccessor.loadNextData();
                }

                // Only the end of input triggers the build; any other status is returned as-is and
                // loading resumes on the next call.
                if (dataStatus == DataStatus.NOT_AVAILABLE) {
                    groupTransformationBuilder.build();

                    loadNextGroupSessionInfo();

                    // With no groups at the output level, the step completes at once and emits
                    // nothing.
                    if ((groupViewValues == null)
                            || groupViewValues.getValuesList().isEmpty()) {
                        setComplete();
                    }

                    valuesIndex = -1;
                    
                    aggregationLoaded = true;
                }

                return dataStatus;

            } catch (DataFlowException ex) {
                throw ex;

            } catch (Exception ex) {
                throw new DataFlowException(getDataStep().getName(), "Erro na agregação dos dados.", ex);
            }

        }

        return DataStatus.NOT_AVAILABLE;
    }

    /**
     * Asks the builder for its current data info and keeps the values for the output level,
     * restarting the index before the first entry.
     */
    private void loadNextGroupSessionInfo() {
        groupViewSessionInfo = groupTransformationBuilder.getDataInfo();
        groupViewValues = groupViewSessionInfo.getValuesForLevel(outputLevel);

        valuesIndex = -1;
    }

    private void setComplete() {
        isComplete = true;

        groupViewSessionInfo = null;
        groupViewValues = null;
        valuesIndex = -1;
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            // Verifica se a agregação está carregada...
            DataStatus aggregationDataStatus = buildAggregation();
            if (aggregationDataStatus == DataStatus.PENDING) {
            	return aggregationDataStatus;
            }

            if (isComplete) {
                return DataStatus.NOT_AVAILABLE;
            }

            // Verifica se é pra buscar o próximo agregado de sessão...
            valuesIndex++;
            // When the current list is used up, the step either completes if this session was the
            // last or switches to the next session's list.
            if (valuesIndex >= groupViewValues.getValuesList().size()) {

                if (groupViewSessionInfo.isLast()) {
                    setComplete();
                    return DataStatus.NOT_AVAILABLE;
                }

                loadNextGroupSessionInfo();

                if ((groupViewValues == null)
                        || groupViewValues.getValuesList().isEmpty()) {
                    setComplete();
                    return DataStatus.NOT_AVAILABLE;
                }

                // The new list's first entry is read right away, so the index jumps straight to 0.
                valuesIndex = 0;
            }

            Object[] values =
                    groupViewValues.getValuesList().get(valuesIndex);

            // Gera o agregado no formato de registro desejado...
            currentData = new MemoryData();
            for (int i = 0; i < getNode().getFields().size(); i++) {
            	Field field = getNode().getFields().get(i);

            	// Values map to fields by position: values[i] fills the i-th node field, so each
            	// array needs at least as many entries as the node has fields.
            	currentData.setFieldValue(field, values[i]);
            }

            // Remove o agregado da lista...
            groupViewValues.getValuesList().set(valuesIndex, null);

            // The emitted entry was nulled in the list just above, so the list drops its reference
            // while being walked; the index only moves forward, so nulled slots are never read
            // again.
            return DataStatus.AVAILABLE;

        } catch (DataFlowException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.", ex);
        }
    }
}
