/*
 * Splits the text of one field of each record into several target fields, one token per field, in
 * the order the step lists them. init takes the first input accessor and the delimiter.
 * loadNextData pulls the next record and tokenizes the source value while keeping delimiter
 * tokens. It then fills the split fields from left to right and sets any field left over to null.
 * A record whose source value is null gets every split field set to null. getData reads the record
 * back from the input accessor.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldSplitter;
import com.jalvelio.platform.core.node.task.dataflow.transform.SplitField;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.StringTokenizer;

@CompanionClass(classId = "FieldSplitter", type = "Manager")
public class FieldSplitterProcessor extends DataStepProcessor<FieldSplitter> {

    private DataAccessor inputDataAccessor = null;
    private String delimiter;
    
    @Override
    public void init() throws DataFlowException {
        try {
            inputDataAccessor = getInputDataAccessors().get(0);
            delimiter = getDataStep().getFieldDelimiter();
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        try {
            inputDataAccessor = null;
            delimiter = null;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
        }
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            DataStatus dataStatus = inputDataAccessor.loadNextData();
            
            if (dataStatus == DataStatus.AVAILABLE) {
                
                Data data = inputDataAccessor.getData();
                
                Object value = data.getFieldValue(getDataStep().getFieldToSplit());
                if (value != null) {
                    // Surrounding whitespace is trimmed before splitting unless the delimiter is
                    // whitespace, and each value token is trimmed again below.
                    String stringValue = delimiter.trim().isEmpty() ? value.toString() : value.toString().trim();
                    
                    // The third argument makes the tokenizer return delimiters as tokens, which is
                    // what lets the loop below tell an empty field between two delimiters from a
                    // plain separator.
                    StringTokenizer tokenizer = new StringTokenizer(stringValue, delimiter, true);
                    
                    int fieldIndex = 0;
                    boolean lastTokenWasDelimeter = false;
                    boolean currentTokenIsDelimeter = false;
                    // Tokens past the last split field are ignored, because the loop also stops
                    // once every field has been filled.
                    while (tokenizer.hasMoreTokens() && fieldIndex < getDataStep().getSplitFields().size()) {
                        SplitField currentField = getDataStep().getSplitFields().get(fieldIndex);
                        String rawToken = tokenizer.nextToken();
                        String token = rawToken.trim();
                        String fieldValue = null;
                        // A token counts as a delimiter only when it equals the whole delimiter
                        // string; anything else is stored trimmed, so a token of only spaces
                        // becomes an empty string rather than null.
                        if (rawToken.equals(delimiter)) {
                            currentTokenIsDelimeter = true;
                        } else {
                            currentTokenIsDelimeter = false;
                            fieldValue = token;
                        }
                        
                        // A value token always fills the current field; a delimiter fills it with
                        // null only when it follows another delimiter or comes first. Example with
                        // delimiter ',' and three fields: "a,,b" gives a, null, b, since the first
                        // comma is skipped and the second writes null; ",a" gives null, a, then
                        // null from the loop below.
                        if (! currentTokenIsDelimeter || lastTokenWasDelimeter || fieldIndex == 0) {
                            try {
                                data.setFieldValue(currentField, fieldValue);
                                lastTokenWasDelimeter = currentTokenIsDelimeter;
                                fieldIndex++;
                            } catch (Exception ex) {
                                // This RuntimeException is caught by the outer handler and wrapped
                                // in a DataFlowException carrying the step name.
                                throw new RuntimeException("Erro no preenchimento do campo '" + 
                                        currentField.getName() + "'.", ex);
                            }
                        } else
                            lastTokenWasDelimeter = currentTokenIsDelimeter;
                    }
                    
                    // Fields not reached, for instance when the text ends early or with a trailing
                    // delimiter, are set to null rather than keeping whatever they held.
                    for (int i = fieldIndex; i < getDataStep().getSplitFields().size(); i ++) {
                        SplitField field = getDataStep().getSplitFields().get(i);
                        data.setFieldValue(field, null);
                    }
                } else {
                    for (Field field : getDataStep().getSplitFields())
                        data.setFieldValue(field, null);
                }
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
        return inputDataAccessor.getData();
    }

}
