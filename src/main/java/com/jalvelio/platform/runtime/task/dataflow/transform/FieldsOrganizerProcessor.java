/*
 * Passes records from the first input accessor through unchanged: loadNextData only advances that
 * accessor and returns its status, and getData reads the current record from it. init sets the
 * accessor and end clears it. Failures other than DataFlowException are wrapped with the step
 * name.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsOrganizer;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FieldsOrganizer", type = "Manager")
public class FieldsOrganizerProcessor extends DataStepProcessor<FieldsOrganizer> {

    private DataAccessor inputDataAccessor = null;
    
    @Override
    public void init() throws DataFlowException {
        try {
            inputDataAccessor = getInputDataAccessors().get(0);
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        try {
            inputDataAccessor = null;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
        }
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            // No field is read or written here, so each record leaves this step as the accessor
            // supplied it.
            return inputDataAccessor.loadNextData();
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
