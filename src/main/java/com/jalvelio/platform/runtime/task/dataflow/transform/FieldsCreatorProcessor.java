/*
 * Adds a fixed set of fields to each record, each filled with the initial value configured for it.
 * init parses every configured initial value once into an array indexed like the step's
 * created-field list. loadNextData writes those stored values into every available record it pulls
 * from the first input accessor. getData reads the record back from that accessor.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.transform.CreatedField;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsCreator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FieldsCreator", type = "Manager")
@Deprecated
public class FieldsCreatorProcessor extends DataStepProcessor<FieldsCreator> {

    private DataAccessor inputDataAccessor;
    private Object[] inititalValues;
    
    @Override
    protected void init() throws DataFlowException {
        try {
            inputDataAccessor = getInputDataAccessors().get(0);

            // Index i of this array matches index i of getCreatedFields(); loadNextData relies on
            // that list keeping the same order and size after init.
            inititalValues = new Object[getDataStep().getCreatedFields().size()];
            
            for (int i = 0; i < getDataStep().getCreatedFields().size(); i ++) {
                CreatedField createdField = getDataStep().getCreatedFields().get(i);
                
                // Parsing happens here once per run, so a value that cannot be parsed fails
                // initialization rather than the first record.
                inititalValues[i] = createdField.getParsedInitialValue();
            }
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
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
                for (int i = 0; i < getDataStep().getCreatedFields().size(); i ++) {
                    CreatedField createdField = getDataStep().getCreatedFields().get(i);

                    // Every record receives the value parsed in init, not a fresh parse.
                    inputDataAccessor.getData().setFieldValue(createdField, inititalValues[i]);
                }
            }

            // Statuses other than AVAILABLE are returned without touching any field.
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
