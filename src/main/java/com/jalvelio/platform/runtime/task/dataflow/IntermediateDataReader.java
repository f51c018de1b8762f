package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.io.file.text.VariableTextFileConfig;
import com.jalvelio.platform.io.file.text.VariableTextFileField;
import com.jalvelio.platform.io.file.text.VariableTextFileLoader;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.util.StringUtil;

import java.io.File;

/**
 * Classe com a finalidade de ler os dados intermediários de um passo/etapa de um Fluxo de Dados.
 */
public class IntermediateDataReader {

    private DataStep dataStep;

    private ExecutionContext context;

    private Enum outputQualifier;

    // Leitor de arquivo no formato de texto variável
    private VariableTextFileLoader fileLoader;

    // Collection de campos carregados
    private Field[] fields;

    /**
     * Nothing is opened here. open() must run before any read or field access, since fields and
     * fileLoader stay null until then.
     */
    public IntermediateDataReader(DataStep dataStep, Enum outputQualifier, ExecutionContext context) {
        this.dataStep = dataStep;
        this.outputQualifier = outputQualifier;
        this.context = context;
        this.fileLoader = null;
        this.fields = null;
    }

    /**
     * Abertura do leitor de dados.
     */
    public void open() {
        try {
            // Diretório onde se encontra o arquivo
            File dataFlowDir = context.getDataFlowRepository().getDataFlowDirectory(this.dataStep.getDataFlow());
            // Arquivo da tarefa
            File dataFile = IntermediateDataUtil.getDataFile(dataFlowDir, this.dataStep.getId(), outputQualifier);
            // Configuração para abertura do arquivo
            VariableTextFileConfig fileConfig = new VariableTextFileConfig(dataFile);
            // The delimiter, quotation, trimming and header line must match the settings
            // IntermediateFileCreatorDataAccessor writes with, or rows would be split differently
            // from how they were written.
            fileConfig.setFieldDelimiter(';');
            fileConfig.setFieldQuotation('"');
            fileConfig.setTrimWhiteSpaces(true);
            fileConfig.setHasFirstLineFieldNames(true);
            // Estrutura de campos (VariableTextFileField) para campos do passo/etapa
            // do Fluxo de Dados
            this.fields = this.dataStep.getFields().toArray(new Field[0]);
            for (Field field : fields) {
                VariableTextFileField fileField = new VariableTextFileField();
                fileField.setName(field.getName());
                // Only STRING columns accept quoting; other types are read as bare values.
                if (field.getFieldType() == FieldType.STRING) {
                    fileField.setQuotable(true);
                } else {
                    fileField.setQuotable(false);
                }
                fileConfig.getFields().add(fileField);
            }
            // Abertura do arquivo
            this.fileLoader = new VariableTextFileLoader();
            this.fileLoader.open(fileConfig);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na abertura do arquivo de dados.", ex);
        }
    }

    /**
     * Fechamento do leitor de dados.
     */
    public void close() {
        // If the loader was never opened or is already closed, only the reference is cleared, so
        // close can be called repeatedly.
        if (fileLoader != null) {
            // Fecha o arquivo
            if (fileLoader.isOpen()) {
                try {
                    fileLoader.close();
                } catch (Exception ex) {
                    throw new RuntimeException("Erro no fechamento do arquivo de dados.", ex);
                }
            }
            fileLoader = null;
        }
    }

    /**
     * Leitura do próximo registro de dados.
     * 
     * @return
     *         Se existe próximo registro de dados.
     */
    public boolean readNext() {
        try {
            return fileLoader.readNext();
        } catch (Exception ex) {
            throw new RuntimeException("Erro na leitura do arquivo de dados.", ex);
        }
    }

    /**
     * Quantidade de campos.
     * 
     * @return
     *         Número de campos.
     */
    public int getFieldCount() {
        return fields.length;
    }

    /**
     * Retorna o campo indicado pelo índice.
     * 
     * @param index
     *            Índice do campo.
     * 
     * @return
     *         Campo.
     */
    public Field getField(int index) {
        return fields[index];
    }

    /**
     * Retorna o valor do campo indicado pelo índice.
     * 
     * @param index
     *            Índice do campo.
     * 
     * @return
     *         Valor.
     */
    public Object getFieldValue(int index) {
        try {
            // The text is first parsed by field type. STRING values are then Base64-decoded
            // because the writer encodes them, while a null value stays null and is not decoded.
            Object parsedValue = FieldUtil.parseFieldValue(fields[index], fileLoader.getFieldValue(index));
            // Recupera o valor do campo e acessa o metodo decodeBase64 apenas se
            // for um campo de String
            if (fields[index].getFieldType().equals(FieldType.STRING)) {
                if (parsedValue != null) {
                    parsedValue = StringUtil.decodeBase64(parsedValue.toString());
                }
            }
            return parsedValue;
        } catch (Exception ex) {
            throw new RuntimeException("Erro na leitura do campo " + index + " do arquivo de dados.", ex);
        }
    }

}
