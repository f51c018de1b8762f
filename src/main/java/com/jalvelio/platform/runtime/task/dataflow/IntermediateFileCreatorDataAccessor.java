package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.io.file.FileCreator;
import com.jalvelio.platform.io.file.text.VariableTextFileConfig;
import com.jalvelio.platform.io.file.text.VariableTextFileCreator;
import com.jalvelio.platform.io.file.text.VariableTextFileField;
import com.jalvelio.platform.util.StringUtil;

import java.io.File;

/**
 * {@link TerminalDataAccessor} para saídas de passos (componentes) que correspondem ao
 * armazenamento em arquivos de dados intermediários.
 */
public class IntermediateFileCreatorDataAccessor implements TerminalDataAccessor {

    /** Contexto de execução */
    private DataFlowExecutionContext context;

    /** {@link DataAccessor} usado como origem dos dados */
    private DataAccessor dataAccessor;

    /** Passo de fluxo de dados (Componente) */
    private DataStep dataStep;

    /** Arquivo de destino */
    private FileCreator fileCreator;

    /** Quantidade de dados gravados no arquivo */
    private long dataCount;

    /**
     * Passes each record of the wrapped accessor through unchanged while also writing it to the
     * step's intermediate file. openDataFile must run before the first loadNextData, since
     * fileCreator stays null until then.
     */
    public IntermediateFileCreatorDataAccessor(DataFlowExecutionContext context, DataAccessor dataAccessor) {
        this.context = context;
        this.dataAccessor = dataAccessor;
        this.dataStep = dataAccessor.getDataStep();
        this.dataCount = 0;
    }

    @Override
    public Data getData() {
        return dataAccessor.getData();
    }

    @Override
    public DataStatus loadNextData() throws DataFlowException {
        // Recupera origem do dados
        DataStatus dataStatus = dataAccessor.loadNextData();
        // A record is written only when the source reports one available. Any other status is
        // returned as is and writes nothing.
        if (dataStatus == DataStatus.AVAILABLE) {
            // Registro de dados carregado
            Data data = dataAccessor.getData();
            // Filtra dados
            // NÃO É ACESSADO POIS FILTRO/CAMPOS É TAREFA DO PRÓXIMO COMPONENTE
            // Copia dados
            try {
                // Copia campos
                for (int i = 0; i < dataStep.getFields().size(); i++) {
                    // Columns are written by their index in the step's field list, the same order
                    // IntermediateDataReader uses to read them back. Null values stay null in the
                    // file.
                    Field field = dataStep.getFields().get(i);
                    Object value = data.getFieldValue(field);
                    // Converte para String
                    String stringValue = FieldUtil.toStringValue(field.getFieldType(), value);
                    // Recupera o valor do campo e acessa o metodo encodeBase64
                    // apenas se for um campo de String
                    if (stringValue != null && field.getFieldType().equals(FieldType.STRING)) {
                        // Valor do campo String em Base64
                        stringValue = StringUtil.encodeBase64(stringValue);
                    }
                    // Atribui campo
                    fileCreator.setFieldValue(i, stringValue);
                }
                // Escreve registro
                fileCreator.write();
            } catch (Exception ex) {
                throw new DataFlowException(dataStep.getName(), "Erro na escrita dos dados intermediários.", ex);
            }
            // Contabiliza mais um registro
            dataCount++;
            // The record counts only after a successful write. dataCount feeds the close log only,
            // and the flow's output counter rises by the same amount.
            context.getDataFlowCounter().increaseOutputDataCount();
        }
        return dataStatus;
    }

    /**
     * Abertura do arquivo de dados intermediários.
     * 
     * @throws DataFlowException
     *             Em caso de erro na abertura do arquivo de dados.
     */
    public void openDataFile() throws DataFlowException {
        // Inicialização do arquivo
        try {
            // Diretório onde se encontra o arquivo
            File dataFlowDir = context.getDataFlowRepository().getDataFlowDirectory(context.getDataFlow());
            // Arquivo de dados
            File dataFile = IntermediateDataUtil.getDataFile(dataFlowDir, dataStep.getId(),
                    dataAccessor.getOutputQualifier());
            // Removendo arquivo original (se necessário)
            if (dataFile.exists()) {
                // A file left from an earlier run is deleted so the new data replaces it. If
                // deletion fails, opening aborts with a DataFlowException.
                if (!dataFile.delete()) {
                    throw new RuntimeException("Erro na remoção do arquivo '" + dataFile.getPath() + "'.");
                }
            }
            // Configuração para gravação do arquivo
            VariableTextFileConfig config = new VariableTextFileConfig(dataFile);
            // These settings must match those in IntermediateDataReader.open().
            config.setFieldDelimiter(';');
            config.setHasFirstLineFieldNames(true);
            config.setFieldQuotation('"');
            config.setTrimWhiteSpaces(true);
            // Insere campos
            for (Field field : dataStep.getFields()) {
                VariableTextFileField fileField = new VariableTextFileField();
                fileField.setName(field.getName());
                // No column is quoted. STRING values are written as Base64 text, which contains
                // neither ';' nor '"'.
                fileField.setQuotable(false);
                config.getFields().add(fileField);
            }
            // Abre o arquivo
            fileCreator = new VariableTextFileCreator();
            fileCreator.open(config);
        } catch (Exception ex) {
            throw new DataFlowException(dataStep.getName(), "Erro na inicialização dos dados intermediários.", ex);
        }
        // Log da abertura dos dados intermediários
        String text = null;
        if (dataAccessor.getOutputQualifier() != null) {
            text = "Dados intermediários da saída '" + dataAccessor.getOutputQualifier() + "' abertos para gravação.";
        } else {
            text = "Dados intermediários abertos para gravação.";
        }
        context.getTaskInfo().addLog("[" + dataStep.getName() + "] " + text);
    }

    /**
     * Fechamento do arquivo de dados intermediários.
     * 
     * @throws DataFlowException
     *             Em caso de erro no fechamento do arquivo de dados.
     */
    public void closeDataFile() throws DataFlowException {
        // Fecha o arquivo intermediário
        if (fileCreator != null) {
            try {
                fileCreator.close();
                // The reference is cleared only after a successful close. A later call then does
                // nothing and writes no second log line.
                fileCreator = null;
            } catch (Exception ex) {
                throw new DataFlowException(dataStep.getName(), "Erro no fechamento dos dados intermediários.", ex);
            }
            // Log do fechamento dos dados intermediários
            String text = null;
            if (dataAccessor.getOutputQualifier() != null) {
                text = "Dados intermediários da saída '" + dataAccessor.getOutputQualifier() + "' gravados com "
                        + dataCount + " registros.";
            } else {
                text = "Dados intermediários gravados com " + dataCount + " registros.";
            }
            context.getTaskInfo().addLog("[" + dataStep.getName() + "] " + text);
        }
    }

    /**
     * Does nothing, because records are already written as they are loaded.
     */
    @Override
    public void commit() throws DataFlowException {
        // Não é usado em dados com origem/consumo intermediário, apenas Conectores
        // terminais possuem commit
    }

    @Override
    public DataStep getDataStep() {
        return dataStep;
    }

    @Override
    public long getInputFlowRetentionCount() {
        return dataAccessor.getInputFlowRetentionCount();
    }

    @Override
    public Enum getOutputQualifier() {
        return dataAccessor.getOutputQualifier();
    }

}
