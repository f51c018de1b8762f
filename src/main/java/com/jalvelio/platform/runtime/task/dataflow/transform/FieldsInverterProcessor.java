/*
 * Swaps the values of configured pairs of fields in each record pulled from the first input
 * accessor. loadNextData performs every swap in pair order whenever a record is available and
 * returns the status unchanged. getData reads the record back from that accessor.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsInverter;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FieldsInverter", type = "Manager")
public class FieldsInverterProcessor extends DataStepProcessor<FieldsInverter> {

    private DataAccessor inputDataAccessor;
    
    @Override
    protected void init() throws DataFlowException {
        inputDataAccessor = getInputDataAccessors().get(0);
    }

    @Override
    protected void end() throws DataFlowException {
        inputDataAccessor = null;
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            DataStatus dataStatus = inputDataAccessor.loadNextData();
            
            if (dataStatus == DataStatus.AVAILABLE) {
                // Pairs are applied in order, so a field in two pairs sees the first swap: with
                // A=1, B=2, C=3 and pairs (A,B) then (B,C), the result is A=2, B=3, C=1.
                for (FieldPair fieldPair : getDataStep().getFieldPairs()) {
                    // Both values are read before either is written; writing first would make the
                    // second write copy the already overwritten value.
                    Object value1 = inputDataAccessor.getData().getFieldValue(fieldPair.getPrimaryField());
                    Object value2 = inputDataAccessor.getData().getFieldValue(fieldPair.getSecondaryField());
                    
                    inputDataAccessor.getData().setFieldValue(fieldPair.getPrimaryField(), value2);
                    inputDataAccessor.getData().setFieldValue(fieldPair.getSecondaryField(), value1);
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
