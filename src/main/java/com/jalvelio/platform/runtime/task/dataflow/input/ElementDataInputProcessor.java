/*
 * Reads records of a stored element as the data input of a data flow step. initDataInput opens a
 * StorageManager and lists the source fields of the enabled input fields. The DataInputProcessor
 * code then calls loadDataInput once with no upstream record, or once per upstream record, and
 * each call has the subclass load a fresh elementDataSet through loadElementDataSet. nextDataInput
 * and buildOutputData walk that set and turn each row into an output record. endDataInput closes
 * the set and the storage, and completed saves or clears the last modification date in the step's
 * state.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.DateUtil;
import com.jalvelio.platform.util.ListMap;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class ElementDataInputProcessor<T extends ElementDataInput> extends DataInputProcessor<T>
{
    private static final Logger logger = Logger.getLogger(ElementDataInputProcessor.class.getName());

    /**
     * Mantido aberto (i.e., com a conexão com o armazenamento) desde a
     * inicialização até a finalização deste DataInput.
     */
    protected StorageManager storageManager = null;

    protected ElementDataSet elementDataSet = null;

    /**
     * The step's persisted state, taken from the model state in initDataInput; it carries the
     * lower bound used for modification-date filtering.
     */
    protected ElementDataInputState elementDataInputState;

    /**
     * Formats dates in the subclasses' log messages.
     */
    protected final DateUtil dateUtil;

    /**
     * Element fields to read, in the same order as the enabled input fields.
     */
    protected ListMap<ElementField> sourceFields;

    /**
     * Number of rows advanced in the current data set, starting at 1 for the first row and reset
     * by each loadDataInput; it is reported in error messages.
     */
    private int position = 0;

    /**
     * Storage time at the most recent filtered load. It stays null until such a load happens,
     * which keeps completed from saving a date.
     */
    private Date startedDate;

    /**
     * Number of loads since construction. initDataInput does not reset it, and it drives
     * isDetailedLogEnabled.
     */
    private int totalNodeCount;

    public ElementDataInputProcessor()
    {
        dateUtil = new DateUtil();
        totalNodeCount = 0;
    }

    @Override
    protected void initDataInput()
    {
        try
        {
            storageManager = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            elementDataInputState = (ElementDataInputState) getContext().getModelState().getNodeState(getDataStep());
            sourceFields = new ArrayListMap<ElementField>();

            for(InputField inputField : getDataStep().getEnabledInputFields())
            {
                ElementInputField elementInputField = (ElementInputField) inputField;
                sourceFields.add(elementInputField.getSourceField());
            }

            // A StorageException here becomes a RuntimeException, which init wraps in a
            // DataFlowException.
            storageManager.open(getContext());
        }
        catch(StorageException ex)
        {
            throw new RuntimeException("Erro no acesso ao armazenamento de dados.", ex);
        }
    }

    @Override
    protected void loadDataInput(Data previousData)
    {
        try
        {
            // Incremented before loadElementDataSet, so the isDetailedLogEnabled check made there
            // counts this load.
            totalNodeCount++;
            position = 0;

            if(getDataStep().isFilteredByModificationDate())
            {
                // Taken before the data set is loaded. After a successful run it becomes the
                // stored date that later filtered loads pass as their lower bound.
                startedDate = storageManager.getCurrentDateTime();
            }

            loadElementDataSet(previousData);
        }
        catch(StorageException ex)
        {
            throw new RuntimeException("Erro na leitura das dados.", ex);
        }
    }

    @Override
    protected void endDataInput()
    {
        try
        {
            // The data set is closed before the storage manager it came from.
            if(elementDataSet != null)
            {
                elementDataSet.close();
            }

            if(storageManager != null && storageManager.isOpen())
            {
                storageManager.close();
            }

            elementDataSet = null;
        }
        catch(Exception ex)
        {
            throw new RuntimeException("Erro na liberação dos recursos de dados.", ex);
        }
    }

    @Override
    public void completed(EventStatus status)
    {
        if(getDataStep().isFilteredByModificationDate())
        {
            try
            {
                // WARNING counts as success here. On any other status, or if no filtered load
                // happened, the previously stored date stays.
                if((status == EventStatus.SUCCESS || status == EventStatus.WARNING) && startedDate != null)
                {
                    elementDataInputState.setLastModificationDate(startedDate);
                    getContext().notifyModelStateChange();
                }
            }
            catch(Exception ex)
            {
                // A failure to save is logged, not rethrown, so completion still reaches
                // super.completed.
                logger.log(
                        Level.SEVERE,
                        "Error saving last modification date for '"
                        + getDataStep().getName()
                        + "' on DataFlow '"
                        + getDataStep().getDataFlow().getName()
                        + "'.",
                        ex);
            }
        }
        else
        {
            // Without filtering, a stored date is cleared only when the source element has no
            // modification date field; otherwise it is kept for a later filtered run.
            if(getDataStep().getSourceElement().getModificationDateField() == null)
            {
                if(elementDataInputState.getLastModificationDate() != null)
                {
                    try
                    {
                        elementDataInputState.setLastModificationDate(null);
                        getContext().notifyModelStateChange();
                    }
                    catch(Exception ex)
                    {
                        logger.log(
                                Level.SEVERE,
                                "Error clearing last modification date for '"
                                + getDataStep().getName()
                                + "' on DataFlow '"
                                + getDataStep().getDataFlow().getName()
                                + "'.",
                                ex);
                    }
                }
            }
        }

        super.completed(status);
    }

    @Override
    protected String getCurrentPositionErrorMessage()
    {
        return "Erro no registro #" + position;
    }

    @Override
    protected boolean nextDataInput()
    {
        // Needs the elementDataSet from a prior loadDataInput, which the DataInputProcessor flow
        // performs before its first advance.
        boolean hasNext = elementDataSet.next();

        if(hasNext)
        {
            position++;
        }

        return hasNext;
    }

    @Override
    protected void buildOutputData(Data outputData, Data previousData)
    {
        // Atribui a chave de controle deste DataInput.
        outputData.setKeyValue(elementDataSet.getKeyValue());

        // Atribui os valores dos campos do elemento aos campos de saída.
        for(InputField field : getDataStep().getEnabledInputFields())
        {
            try
            {
                ElementInputField elementInputField = (ElementInputField) field;
                Object value = elementDataSet.getFieldValue(elementInputField.getSourceField());
                outputData.setFieldValue(field, value);
            }
            catch(Exception ex)
            {
                throw new RuntimeException("Erro na leitura do campo '" + field.getName() + "'.", ex);
            }
        }

        // Atribui o objeto do elemento ao campo de saída correspondente.
        try
        {
            if(getDataStep().isElementObjectFieldEnabled())
            {
                // Uses the key assigned at the top of this method, so this step must run after
                // setKeyValue.
                outputData.setFieldValue(getDataStep().getElementObjectField(), outputData.getKeyValue());
            }
        }
        catch(Exception ex)
        {
            throw new RuntimeException(
                    "Erro na definição do campo '" + getDataStep().getElementObjectField().getName() + "'.", ex);
        }

        // Copia os campos da etapa anterior para o registro de saída, para
        // que as etapas posteriores possam ler suas entradas.
        for(Field field : getDataStep().getPreviousStepFields())
        {
            // previousData is null when the step has no upstream accessor, so such steps rely on
            // an empty list of previous step fields.
            Object value = previousData.getFieldValue(field);
            outputData.setFieldValue(field, value);
        }
    }

    /**
     * Implementations assign elementDataSet from the storage manager, using previousData as they
     * need it.
     */
    protected abstract void loadElementDataSet(Data previousData) throws StorageException;

    protected boolean isDetailedLogEnabled()
    {
        // With a limit of 3, loads 1 and 2 return true, load 3 adds this notice once and returns
        // false, and later loads return false without logging.
        if(totalNodeCount == RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG)
        {
            addLog("Devido ao número excessivo de mensagens, os próximos elementos processados não serão reportados.");
            return false;
        }
        else
        {
            if(totalNodeCount > RuntimeConstants.MAX_RECURRING_EVENT_MESSAGES_TO_LOG)
            {
                return false;
            }

            return true;
        }
    }
}
