/*
 * Computes one value per record and stores it in a field of that same record. init takes the first
 * input accessor, builds a ValueManager from the step's configured value and remembers the result
 * field. Each loadNextData call then pulls the next record from that accessor. When a record is
 * available, it evaluates the expression against the record and writes the result before returning
 * the status. getData reads the record back from the input accessor, and end drops the references
 * set in init.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldCreator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.ValueManager;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FieldCreator", type = "Manager")
public class FieldCreatorProcessor extends DataStepProcessor<FieldCreator> {
    
    private DataAccessor inputDataAccessor = null;
    private ValueManager expressionManager;
    private Field resultField;
    
    @Override
    public void init() throws DataFlowException {
        try {
            // Only the first input accessor is used; an empty accessor list fails here and is
            // reported as an initialization error.
            inputDataAccessor = getInputDataAccessors().get(0);
            
            // The step's value is turned into an evaluator once here and reused for every record.
            expressionManager = (ValueManager) ManagerFactory.newInstance(getDataStep().getValue());
            resultField = getDataStep().getResultField();
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        try {
            inputDataAccessor = null;
            expressionManager = null;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
        }
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            DataStatus dataStatus = inputDataAccessor.loadNextData();
            
            // Any other status is returned without evaluating, so it passes downstream untouched.
            if (dataStatus == DataStatus.AVAILABLE) {
                Data data = inputDataAccessor.getData();
                
                Object result = expressionManager.evaluate(data);
                // The result is set on the record obtained from the input accessor; no new record
                // is built.
                data.setFieldValue(resultField, result);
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
