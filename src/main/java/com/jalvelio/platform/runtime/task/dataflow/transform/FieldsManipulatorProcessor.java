/*
 * Applies one configured function to each of a list of fields in every record, writing each result
 * back into a field of the record. init builds a FunctionManager from the step's function and
 * pairs each referenced field with the step field that has the same id. loadNextData pulls the
 * next record from the first input accessor and handles each pair in order. For each pair, it
 * feeds the input field's value into the function's first input, evaluates it against the record
 * and stores the result in the output field. getData reads the record back from the accessor.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsManipulator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.FunctionManager;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;

@CompanionClass(classId = "FieldsManipulator", type = "Manager")
public class FieldsManipulatorProcessor extends DataStepProcessor<FieldsManipulator> {

    /**
     * Holds the field a value is read from and the field its result is written to; both are fixed
     * at construction.
     */
    private static class ManipulationPair {
        private Field inputField;
        private Field outputField;
        
        public ManipulationPair(Field inputField, Field outputField) {
            this.inputField = inputField;
            this.outputField = outputField;
        }
        
        public Field getInputField() {
            return inputField;
        }
        
        public Field getOutputField() {
            return outputField;
        }
    }
    
    private DataAccessor inputDataAccessor = null;
    /**
     * A single FunctionManager serves every pair, so its first input is set again before each
     * evaluation.
     */
    private FunctionManager functionManager;
    private List<ManipulationPair> manipulationPairs;
    
    @Override
    public void init() throws DataFlowException {
        try {
            inputDataAccessor = getInputDataAccessors().get(0);
            
            functionManager = (FunctionManager) ManagerFactory.newInstance(getDataStep().getFunction());
            
            manipulationPairs = new ArrayList<>();
            for (FieldReference fieldRef : getDataStep().getFieldsToManipulate()) {
                // The output side is the step's own field found by the referenced field's id.
                ManipulationPair manipulationPair = new ManipulationPair(fieldRef.getField(), getDataStep().getFieldById(fieldRef.getField().getId()));
                manipulationPairs.add(manipulationPair);
            }
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        try {
            inputDataAccessor = null;
            functionManager = null;
            manipulationPairs = null;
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
                
                // Pairs run in list order; if one pair's output is another pair's input, the later
                // pair reads the value just written.
                for (ManipulationPair manipulationPair : manipulationPairs) {
                    try {
                        Object value = data.getFieldValue(manipulationPair.getInputField());
                        // The field's value goes into input slot 0 before evaluate, and the whole
                        // record is passed to evaluate as well.
                        functionManager.setInputValue(0, value);
                        
                        Object newValue = functionManager.evaluate(data);
                        data.setFieldValue(manipulationPair.getOutputField(), newValue);
                    } catch (Exception ex) {
                        // The failure is reported with the input field's name, and the outer
                        // handler passes this DataFlowException on unchanged.
                        throw new DataFlowException(getDataStep().getName(), "Erro na manipulação do campo '" + 
                                manipulationPair.getInputField().getName() + "'.", ex);
                    }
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
