package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataSessionConfig;
import com.jalvelio.platform.runtime.AbstractSession;
import com.jalvelio.platform.runtime.Session;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessão que lê os dados intermediários de um passo de dados de Fluxo de Dados.
 */
@CompanionClass(classId = "GetIntermediateDataSessionConfig", type = "Session")
public class GetIntermediateDataSession extends AbstractSession<GetIntermediateDataSessionConfig, FieldValuesDataInfo>
        implements Session<GetIntermediateDataSessionConfig, FieldValuesDataInfo> {

    private DataStep dataStep;

    private IntermediateDataReader intermediateDataReader;

    public GetIntermediateDataSession() {
        dataStep = null;
        intermediateDataReader = null;
    }

    @Override
    public String getName() {
        return "Obtenção de dados de passo de Fluxo de Dados";
    }

    @Override
    protected void doOpen() {
        // A failure while resolving the flow or the step is rethrown as a RuntimeException before
        // any reader is created. This includes a null flow from an unknown id.
        try {
            // Referência ao fluxo de dados
            DataFlow dataFlow = (DataFlow) getModel().getTasks().getById(getConfig().getDataFlowId());
            // Referência ao passo do fluxo de dados
            this.dataStep = dataFlow.getSteps().getById(getConfig().getDataStepId());
        } catch (Exception ex) {
            throw new RuntimeException("Erro na leitura dos parâmetros da sessão.", ex);
        }
        // Abertura do leitor de dados
        intermediateDataReader = new IntermediateDataReader(this.dataStep, getConfig().getOutputQualifier(),
                getContext());
        // The reader must be opened here, because getDataInfo uses its field count and rows
        // without checking them.
        intermediateDataReader.open();

    }

    @Override
    public void close() {
        // Clearing the reference makes a second close do nothing.
        if (intermediateDataReader != null) {
            // Fecha o arquivo
            intermediateDataReader.close();
            intermediateDataReader = null;
        }
    }

    /**
     * Each call returns at most getFetchSize() rows and continues from where the previous call
     * stopped. For example, 250 rows with a fetch size of 100 come back as 100, 100, then 50
     * flagged as last.
     */
    @Override
    public FieldValuesDataInfo getDataInfo() {
        try {
            List<Object[]> fieldValuesList = new ArrayList<Object[]>();
            // Varre conteudo do data file
            boolean isLastInfo = true;
            // Recupera e adiciona resultado a lista
            int fieldCount = intermediateDataReader.getFieldCount();
            while (intermediateDataReader.readNext()) {
                Object[] values = new Object[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    values[i] = intermediateDataReader.getFieldValue(i);
                }
                // Adiciona valores na lista
                fieldValuesList.add(values);
                // Verifica se volume da lista atingiu o limite
                if (fieldValuesList.size() >= getConfig().getFetchSize()) {
                    // The batch is flagged last only when the reader runs out. A file holding
                    // exactly the fetch size therefore gives a full batch not flagged last,
                    // followed by an empty batch flagged last. With a fetch size of zero or less,
                    // each call returns one row.
                    isLastInfo = false;
                    break;
                }
            }
            // Cria DataInfo com resultados
            return new FieldValuesDataInfo(fieldValuesList, isLastInfo);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na leitura do arquivo de dados.", ex);
        }
    }

}
