package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link DataStepProcessor} para ler dados intermediários de um Fluxo de Dados.
 */
final class IntermediateDataStepProcessor extends DataStepProcessor<DataStep> {

    /** Dados do registro atual */
    private MemoryData data;

    /** Leitores de dados intermediários */
    private Map<Integer, IntermediateDataReader> dataReaders;

    public IntermediateDataStepProcessor(DataStep dataStep, DataFlowExecutionContext context) {
        setNode(dataStep);
        setContext(context);
        data = null;
    }

    @Override
    public void init() throws DataFlowException {
        try {
            // Abertura de dos dados intermediários para cada saída
            dataReaders = new HashMap<Integer, IntermediateDataReader>();
            // Verifica se passo possui saídas
            if (!getActiveOutputQualifiers().isEmpty()) {
                // Abertura dos N dados intermediários
                for (Enum outputQualifier : getActiveOutputQualifiers()) {
                    // Verifica a disponibilidade dos dados intermediários
                    if (!getContext().getDataFlowRepository().isIntermediateDataAvailable(getDataStep().getDataFlow(),
                            getDataStep(), outputQualifier)) {
                        throw new Exception("Os dados intermediários da saída '" + outputQualifier
                                + "' do componente '" + getDataStep().getName() + "' são necessários, porém não foram carregados.");
                    }
                    // Abre dados intermediários
                    IntermediateDataReader dataReader = new IntermediateDataReader(getDataStep(), outputQualifier,
                            getContext());
                    dataReader.open();
                    // Readers are keyed by the qualifier's ordinal, and loadNextData looks them up
                    // by the same ordinal.
                    dataReaders.put(outputQualifier.ordinal(), dataReader);
                    // Log da abertura dos dados intermediários
                    addLog("Dados intermediários da saída '" + outputQualifier + "' abertos para leitura.");
                }
            } else {
                // Leitura única dos dados intermediários
                IntermediateDataReader dataReader = new IntermediateDataReader(getDataStep(), null, getContext());
                dataReader.open();
                // A step without output qualifiers has a single reader under the null key, which
                // HashMap accepts. loadNextData reaches it when called with a null qualifier.
                dataReaders.put(null, dataReader);
                // Log da abertura dos dados intermediários
                addLog("Dados intermediários abertos para leitura.");
            }
            // Sem registros de dados carregados
            data = null;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        if (dataReaders != null) {
            // Fecha todos os leitores
            for (IntermediateDataReader dataReader : dataReaders.values()) {
                try {
                    dataReader.close();
                } catch (Exception ex) {
                    // Closing stops at the first reader that fails, and that exception is
                    // rethrown.
                    throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
                }
            }
            dataReaders = null;
        }
        data = null;
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            // Leitor correspondente à saída
            IntermediateDataReader dataReader = null;
            // A qualifier that had no reader opened in init yields a null reader here, and the
            // read then fails as a DataFlowException.
            if (outputQualifier != null) {
                dataReader = dataReaders.get(outputQualifier.ordinal());
            } else {
                dataReader = dataReaders.get(null);
            }
            // Tenta ler o proximo registro de dados
            boolean hasNext = dataReader.readNext();
            // Each row loaded counts once as input data for the flow.
            if (hasNext) {
                // Cria o MemoryData com os dados lidos
                data = new MemoryData();
                for (int i = 0; i < dataReader.getFieldCount(); i++) {
                    Field field = dataReader.getField(i);
                    Object value = dataReader.getFieldValue(i);
                    data.setFieldValue(field, value);
                }
                // Contabiliza mais um registro de entrada
                getContext().getDataFlowCounter().increaseInputDataCount();
                // Dados carregados
                return DataStatus.AVAILABLE;
            } else {
                // Sem mais dados
                data = null;
                return DataStatus.NOT_AVAILABLE;
            }
        } catch (Exception ex) {
            // data is cleared on failure, so getData never returns a record from before a failed
            // read.
            data = null;
            throw new DataFlowException(getDataStep().getName(), "Erro na leitura dos dados intermediários.", ex);
        }
    }

    @Override
    protected Data getData() {
        return data;
    }

}
