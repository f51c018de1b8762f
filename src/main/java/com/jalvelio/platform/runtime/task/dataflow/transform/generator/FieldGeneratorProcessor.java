/*
 * Runs a single-input data step that writes a computed value into one configured field of each
 * record and then passes that record on. init must run before loadNextData, since it caches the
 * first input accessor and then calls the subclass's initGenerator. For each AVAILABLE record,
 * loadNextData asks the subclass hook generateFieldValue for a value and stores it in the record
 * in place, so getData returns the updated record. end clears the accessor and calls endGenerator,
 * and exceptions from any step are rethrown as DataFlowException tagged with the step name.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.task.dataflow.transform.generator.FieldGenerator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;

public abstract class FieldGeneratorProcessor<T extends FieldGenerator> extends DataStepProcessor<T> {

    //Internal vars:
    private DataAccessor inputDataAccessor = null;

    /**
     * Returns the same object as getDataStep, typed as the generator's own configuration.
     */
    public T getGenerator() {
        return super.getDataStep();
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor#init()
     */
    public void init() throws DataFlowException {
        try {
            // Only the first input accessor is used; an exception from fetching it or from
            // initGenerator surfaces as an initialization DataFlowException.
            this.inputDataAccessor = getInputDataAccessors().get(0);
            initGenerator();
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor#end()
     */
    public void end() throws DataFlowException {
        try {
            //Release internal vars:
            this.inputDataAccessor = null;

            //End generator:
            endGenerator();
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor#loadNextData(java.lang.Enum)
     */
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            //Load next data from input:
            DataStatus dataStatus = this.inputDataAccessor.loadNextData();
            // Other statuses are returned untouched and the record is not changed, so the caller
            // still sees end-of-data and other states.
            if (dataStatus == DataStatus.AVAILABLE) {
                //Get the current data:
                Data data = this.inputDataAccessor.getData();

                //Call generateFieldValue:
                Object generatedValue = generateFieldValue(data);

                //Set new field value:
                data.setFieldValue(getGenerator().getField(), generatedValue);
            }

            //Return status:
            return dataStatus;
        } catch (DataFlowException ex) {
            // Rethrown as-is so an error already wrapped is not wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor#getData()
     */
    protected Data getData() {
        // Only valid after init and loadNextData have run.
        return this.inputDataAccessor.getData();
    }

    protected abstract void initGenerator();

    protected abstract void endGenerator();

    protected abstract Object generateFieldValue(Data data);
}
