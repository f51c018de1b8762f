/*
 * Wraps a data flow step so that each record from its first input has selected fields rewritten in
 * place before anything downstream reads it. init stores input accessor 0 and then calls the
 * subclass hook initConverter. Each loadNextData advances that input and, when a record is
 * available, passes every configured conversion field's value through convertFieldValue and writes
 * the result back into the same Data object. getData hands out that same object, so callers see
 * the converted values. end releases the accessor and calls endConverter. Subclasses supply only
 * the three abstract hooks, and init must run before any record is loaded.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.FieldConverter;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;

public abstract class FieldConverterProcessor<T extends FieldConverter> extends DataStepProcessor<T> {
    /**
     * Set by init and cleared by end; loadNextData and getData dereference it, so both need init
     * to have run first.
     */
    private DataAccessor inputDataAccessor;
    
    public FieldConverterProcessor() {
        this.inputDataAccessor = null;
    }
    
    public T getConverter() {
        return this.getDataStep();
    }
    
/* ----------------------------------------------------------------------- */
/* Data Process Methods - Implementação */
/* ----------------------------------------------------------------------- */
    @Override
    public void init() throws DataFlowException {
        try {
            // Any input beyond index 0 is ignored. An empty input list makes get(0) throw, which
            // is reported as an initialization DataFlowException.
            this.inputDataAccessor = this.getInputDataAccessors().get(0);
            this.initConverter();
        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        try {
            // The accessor is released before endConverter runs, so it is dropped even if the hook
            // throws.
            this.inputDataAccessor = null;
            this.endConverter();
        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(), "Erro na finalização.", ex);
        }
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {
            DataStatus ds = this.inputDataAccessor.loadNextData();
            // Any other status is returned as is, and the current data is left untouched.
            if (ds == DataStatus.AVAILABLE) {
                Data data = this.inputDataAccessor.getData();
                for (ConversionField conversionField : this.getConverter().getConversionFields() ) {
                    try {
                        Object v = data.getFieldValue(conversionField.getField());
                        Object vc = this.convertFieldValue(conversionField, v);
                        // The converted value goes into the same Data instance that getData
                        // returns, so no copy of the record is made.
                        data.setFieldValue(conversionField, vc);
                    } catch (Exception ex) {
                        // The first failing field stops the record, and the fields after it are
                        // not converted; the message names that field.
                        throw new DataFlowException(this.getDataStep().getName(), "Erro na conversão do campo '" + conversionField.getName() + "'.", ex);
                    }
                }
            }
            return ds;
        } catch(DataFlowException ex) {
            // Rethrown unchanged so that the per-field message is not wrapped again in the generic
            // processing error.
            throw ex;
        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(), "Erro no processamento de dados.", ex);
        }
    }    

    @Override
    protected Data getData() {
        return this.inputDataAccessor.getData();
    }
    
    protected abstract void initConverter();
    protected abstract void endConverter();
    /**
     * Called once per configured field of each available record; the returned object replaces the
     * field's value.
     */
    protected abstract Object convertFieldValue(ConversionField conversionField, Object value);
}
