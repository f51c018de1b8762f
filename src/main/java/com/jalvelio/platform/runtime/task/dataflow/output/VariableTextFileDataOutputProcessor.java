/*
 * Writes each input record as one line of a delimited text file and, once input ends, emits a
 * single summary record with the time, file path and row count. init resolves the path through the
 * file repository, removes any existing file, and opens a VariableTextFileCreator with one column
 * per output field. processInputDatas then writes records in chunks and returns PENDING between
 * chunks. When input is exhausted, completed is set and resultDatas is built; loadNextData hands
 * its records out one at a time through resultIndex and currentData. end closes the file and
 * deletes it when no rows were written and empty files are not wanted.
 */
package com.jalvelio.platform.runtime.task.dataflow.output;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.output.VariableTextFileDataOutput;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.io.file.text.VariableTextFileConfig;
import com.jalvelio.platform.io.file.text.VariableTextFileCreator;
import com.jalvelio.platform.io.file.text.VariableTextFileField;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@CompanionClass(classId="VariableTextFileDataOutput", type="Manager")
public class VariableTextFileDataOutputProcessor extends DataStepProcessor<VariableTextFileDataOutput> {
    
    private DataAccessor inputDataAccessor = null;    
    private String parsedFilePath = null;
    /**
     * Output fields in file column order; the position of each field is the column index passed to
     * the creator.
     */
    private ListMap<Field> outputFields = null;
    private VariableTextFileCreator fileCreator = null;
    /**
     * Rows written over the whole run; end uses it to decide whether the file is empty.
     */
    private long dataCount = 0;
    private boolean completed;
    /**
     * Position of the next summary record to return; it is -1 until input is exhausted.
     */
    private Integer resultIndex;
    private MemoryData currentData;
    private List<MemoryData> resultDatas;

    @Override
    public void init() throws DataFlowException {
        
        inputDataAccessor = getInputDataAccessors().get(0);        
        
        outputFields = new ArrayListMap<Field>();
        for (FieldReference fieldRef : getDataStep().getOutputFieldRefs())
            outputFields.add(fieldRef.getField());
        
        dataCount = 0;
        
        try {                
        
            // The path pattern is expanded before lookup, so the log and the summary carry the
            // resolved path.
            parsedFilePath =  PathPatternUtil.parse(getDataStep().getFilePath());

            File file = getContext().getFileRepository().getFile(parsedFilePath); 

            // An existing file is removed first, so the output replaces it rather than adding to
            // it.
            if (file.exists()) {
                file.delete();
            }

            VariableTextFileConfig config = new VariableTextFileConfig(file);                    
            // Only the first character of the configured delimiter is used; the same holds for the
            // quotation below.
            config.setFieldDelimiter( getNode().getFieldDelimiter().charAt(0) );
            config.setHasFirstLineFieldNames( getDataStep().isIncludeFieldNames() );

            if (getDataStep().isQuoteEnabled())
                config.setFieldQuotation( getDataStep().getFieldQuotation().charAt(0) );
            else
                config.setFieldQuotation(null);

            config.setTrimWhiteSpaces(true);

            // Falls back to Cp1252 when the node has no charset or an empty one.
            if (getNode().getCharset()==null || getNode().getCharset().isEmpty())
                config.setCharset("Cp1252"); 
            else
                config.setCharset(getNode().getCharset());

            for (Field field : outputFields) {
                VariableTextFileField fileField = new VariableTextFileField();
                fileField.setName(field.getName());
                fileField.setQuotable(getDataStep().isQuoteEnabled());

                config.getFields().add(fileField);
            }

            fileCreator = new VariableTextFileCreator();
            fileCreator.open(config);

            completed = false;
            resultIndex = -1;
            currentData = null;
            resultDatas = new ArrayList<MemoryData>();

            addLog("Arquivo '" + parsedFilePath + "' aberto para escrita.");
            
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização da escrita do arquivo.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {        
        
        inputDataAccessor = null;
        
        if (fileCreator!=null) {
            try {
                fileCreator.close();
            } catch (Exception ex) {
                throw new DataFlowException(getDataStep().getName(), "Erro na finalização da escrita do arquivo.", ex);
            }
            
            // dataCount counts only data rows, so a file holding just the header line still counts
            // as empty here.
            if (dataCount == 0) {
                if (getDataStep().isCreateEmptyFile()==false) {
                    File file = fileCreator.getFileConfig().getFile();
                    if (file.exists()) {
                        if (file.delete()==false) {
                            throw new DataFlowException(getDataStep().getName(), "Erro na remoção do arquivo vazio '"+parsedFilePath+"'.");
                        }
                    }
                    addLog("Arquivo '" + parsedFilePath + "' removido pois não contém registros.");
                }
            } else
                addLog(dataCount + " registros gravados no arquivo '" + parsedFilePath + "'.");        
        }
        
        // State is reset so that a later init starts clean.
        completed = false;
        resultIndex = -1;
        currentData = null;
        resultDatas = null;
    }
    
    @Override
    public DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        
        try {
            DataStatus dataStatus = processInputDatas();
            
            if (dataStatus==DataStatus.PENDING)
                return dataStatus;
                            
            // With resultIndex 0 and one summary record, the first call after completion returns
            // that record and moves the index to 1; the next call fails the check and returns
            // NOT_AVAILABLE.
            if (resultDatas!=null && resultIndex<resultDatas.size()) {
                currentData = resultDatas.get(resultIndex);
                resultIndex++;
                return DataStatus.AVAILABLE;
            }
            
            return DataStatus.NOT_AVAILABLE;
            
        } catch (DataFlowException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na escrita do arquivo.", ex);
        }        
    }
    
    private DataStatus processInputDatas() throws DataFlowException, IOException {
        
        if (completed)
            return DataStatus.NOT_AVAILABLE;
        
        DataStatus dataStatus = inputDataAccessor.loadNextData();
        int count = 0;
        while (dataStatus==DataStatus.AVAILABLE) {

            Data data = inputDataAccessor.getData();

            int fieldIndex = 0;
            for (Field outputField : outputFields) {
                Object value = data.getFieldValue(outputField);
                // Converts by the field's type; the result, null included, goes to the column at
                // the same index.
                String strValue = FieldUtil.toStringValue(outputField.getFieldType(), value);
                
                if (strValue!=null)
                    fileCreator.setFieldValue(fieldIndex, strValue );                            
                else
                    fileCreator.setFieldValue(fieldIndex, null );                            
                fieldIndex++;                
            }

            // Writes the values set above as one line.
            fileCreator.write();

            dataCount++;
            getContext().getDataFlowCounter().increaseOutputDataCount();
            count++;
            
            // After DATA_FLOW_MAX_COUNT_TO_PENDING rows, the call returns PENDING and the next
            // call keeps reading from the same accessor.
            if (count>=RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING) {
                dataStatus = DataStatus.PENDING;
                break;
            }
            
            dataStatus = inputDataAccessor.loadNextData();
        }
        
        // Setting completed keeps later calls from reading input again.
        if (dataStatus==DataStatus.NOT_AVAILABLE) {
            resultIndex = 0;
            completed = true;
            buildResultDatas();
        }
        
        return dataStatus;
    }

    /**
     * Builds nothing if the file was never opened.
     */
    private void buildResultDatas() {
        if (fileCreator!=null){
            try {
                resultDatas = new ArrayList<MemoryData>();
                Date dateTime = Calendar.getInstance().getTime();

                MemoryData data = new MemoryData();
                data.setFieldValue(getDataStep().getDateTimeField(), dateTime);
                data.setFieldValue(getDataStep().getFileNameField(), parsedFilePath);
                data.setFieldValue(getDataStep().getTotalCountField(), dataCount);

                resultDatas.add(data);
                resultIndex = 0;
            } catch (Exception ex) {
                throw new RuntimeException("Erro na preparação dos registros com resumo da gravação de arquivo.", ex);
            }        
        }
    }

    @Override
    protected Data getData() {
        return currentData;
    }    
}
