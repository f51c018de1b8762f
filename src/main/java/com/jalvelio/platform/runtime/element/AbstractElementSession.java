package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.runtime.AbstractSession;
import com.jalvelio.platform.runtime.Session;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementação abstrata de {@link Session} cuja sessão processa registros (dados de um
 * <code>Element</code>).
 */
abstract class AbstractElementSession<C extends SessionConfig, I extends DataInfo> 
        extends AbstractSession<C, I> implements Session<C, I> {

    private static final Logger logger = 
            Logger.getLogger(AbstractElementSession.class.getName());
    
    /** Conjunto de dados. */
    private ElementDataSet dataSet = null;   

    /** Saída da sessão. */
    private ElementSessionOutput sessionOutput = null;   
    
    public AbstractElementSession() {
        super();
    }

    /**
     * Obtém o conjunto de dados da sessão.
     */
    ElementDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Obtém o '<i>output</i>' da sessão. 
     */
    ElementSessionOutput getSessionOutput() {
        return sessionOutput;
    }
    
    @Override
    protected void doOpen() {
        
        try {
            // The data set is created first because the output is attached to it right afterwards.
            // If creation fails, no output is created.
            this.dataSet = createDataSet();
        } catch (Exception e) {
            throw new RuntimeException(
                    RuntimeBundle.getString("AbstractElementSession.MESSAGE_ERROR_READING_DATA"), 
                    e);
        }
        
        try {
            this.sessionOutput = createSessionOutput();
            // If creating or attaching the output fails, the data set is left open. close still
            // releases it, because it checks each field for null.
            this.sessionOutput.setDataSet(this.dataSet);
        } catch (Exception e) {
            throw new RuntimeException(
                    RuntimeBundle.getString("AbstractElementSession.MESSAGE_ERROR_CONFIGURING_OUTPUT_SESSION"), 
                    e);
        }
    }

    /**
     * Obtém informações gerais a respeito dos dados da sessão.
     */
    @Override
    @SuppressWarnings("unchecked")
    public I getDataInfo() {
        // This needs doOpen to have run, since sessionOutput is null before that. The cast is
        // unchecked, so a mismatched info type fails in the caller.
        return (I) this.sessionOutput.getDataInfo();
    }
    
    /**
     * Fecha o conjunto de dados e a saída da sessão.
     */
    @Override
    public void close() {
        
        // Each resource is closed in its own try block. A failure closing the data set is only
        // logged and does not stop the output from being closed.
        try {
            if (this.dataSet != null) {
                this.dataSet.close();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error closing DataSet.", e);
        }

        try {
            if (sessionOutput != null) {
                this.sessionOutput.close();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error closing ElementSessionOutput.", e);
        }
    }
    
    /**
     * Cria o conjunto de dados da sessão.
     */
    abstract ElementDataSet createDataSet();
    
    /**
     * Cria o <i>output</i> da sessão.
     */
    abstract ElementSessionOutput createSessionOutput();
}
