package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.DataInput;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;

/**
 * Base for input steps. For each record from the first input accessor, or once when there is none,
 * it loads its own source. It then emits one output record per source row, up to the context's
 * maximum data count.
 */
public abstract class DataInputProcessor<T extends DataInput> extends DataStepProcessor<T>
{
    private boolean hasNext;
    private int dataCount;
    private MemoryData data;

    private DataAccessor previousDataAccessor;
    private Data currentPreviousData;
    private boolean previousDataNotAvailable;
    private boolean initialLoadRequired;

    @Override
    public final void init() throws DataFlowException
    {
        try
        {
            dataCount = 0;
            data = null;
            initDataInput();

            hasNext = true;

            // Only the first input accessor is used as the previous step.
            if(!(getInputDataAccessors().isEmpty()))
            {
                previousDataAccessor = getInputDataAccessors().get(0);
            }
            else
            {
                previousDataAccessor = null;
            }
            previousDataNotAvailable = false;

            // The first source load is deferred until the first call to loadNextData.
            initialLoadRequired = true;
        }
        catch(Exception ex)
        {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public final void end() throws DataFlowException
    {
        try
        {
            endDataInput();
            data = null;
        }
        catch(Exception ex)
        {
            throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
        }
    }

    /**
     * Carrega o próximo registro da entrada anterior e, se disponível,
     * carrega o DataInput correspondente.
     *
     * @return O status do carregamento do registro da entrada anterior.
     *
     * @throws DataFlowException Caso ocorra algum erro.
     */
    private DataStatus loadNextPreviousDataAndDataInput() throws DataFlowException
    {
        DataStatus dataStatus = previousDataAccessor.loadNextData();

        if(dataStatus == DataStatus.AVAILABLE)
        {
            currentPreviousData = previousDataAccessor.getData();
            loadDataInput(currentPreviousData);
        }
        else if(dataStatus == DataStatus.NOT_AVAILABLE)
        {
            previousDataNotAvailable = true;
        }

        return dataStatus;
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException
    {
        DataStatus result;

        try
        {
            // Inicialmente, não há dados.
            data = null;

            // A first upstream status other than AVAILABLE or NOT_AVAILABLE leaves
            // initialLoadRequired set, so the next call tries again. That status is returned to
            // the caller.
            if(initialLoadRequired)
            {
                if(previousDataAccessor != null)
                {
                    DataStatus dataStatus = loadNextPreviousDataAndDataInput();

                    if(dataStatus == DataStatus.AVAILABLE || dataStatus == DataStatus.NOT_AVAILABLE)
                    {
                        initialLoadRequired = false;
                    }

                    if(dataStatus != DataStatus.AVAILABLE)
                    {
                        return dataStatus;
                    }
                }
                else
                {
                    // Without an upstream accessor the source is loaded once, with null as the
                    // previous data.
                    loadDataInput(null);
                    initialLoadRequired = false;
                }
            }

            // Once maxDataCount records have been emitted, every later call returns NOT_AVAILABLE
            // even if rows remain. For example, with a maximum of 1000, the 1001st call returns
            // NOT_AVAILABLE.
            if(!previousDataNotAvailable && hasNext && dataCount < getContext().getMaxDataCount())
            {
                // When the current source runs out, the next upstream record reloads it and the
                // loop tries again. An upstream record with no matching rows produces no output.
                while(hasNext && !previousDataNotAvailable)
                {
                    hasNext = nextDataInput();

                    if(hasNext)
                    {
                        data = new MemoryData();
                        buildOutputData(data, currentPreviousData);
                        dataCount++;

                        getContext().getDataFlowCounter().increaseInputDataCount();

                        // Após o carregamento dos dados, é necessário
                        // avisar que há dados disponíveis.
                        return DataStatus.AVAILABLE;
                    }
                    else
                    {
                        // Se há informações sequenciais para leitura...
                        if(previousDataAccessor != null && !previousDataNotAvailable)
                        {
                            // ... lê a próxima informação.
                            DataStatus dataStatus = loadNextPreviousDataAndDataInput();

                            // Any upstream status other than AVAILABLE is passed straight to the
                            // caller.
                            if(dataStatus != DataStatus.AVAILABLE)
                            {
                                // Unless upstream has ended, the next call asks upstream again.
                                initialLoadRequired = !previousDataNotAvailable;
                                hasNext = true;
                                return dataStatus;
                            }

                            // The reloaded source may have rows, so reading starts again.
                            hasNext = true;
                        }
                    }
                }

                result = DataStatus.NOT_AVAILABLE;
            }
            else
            {
                result = DataStatus.NOT_AVAILABLE;
            }
        }
        catch(DataFlowException ex)
        {
            // Rethrown as is, so it is not wrapped again with the position message.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new DataFlowException(getDataStep().getName(), getCurrentPositionErrorMessage(), ex);
        }

        return result;
    }

    @Override
    protected Data getData()
    {
        return data;
    }

    protected abstract void initDataInput();

    protected abstract void endDataInput();

    /**
     * Carrega os dados para realizar as leituras na DataInput.
     * 
     * @param previousData Os dados de entrada, relacionados com o DataInput,
     * necessários para a seleção dos dados corretos da DataInput.
     */
    protected abstract void loadDataInput(Data previousData);

    protected abstract boolean nextDataInput();

    /**
     * Preenche os campos do registro de saída com os dados deste DataInput.
     *
     * @param outputData Os dados de saída a serem preenchidos.
     * @param previousData Os dados da entrada anterior.
     */
    protected abstract void buildOutputData(Data outputData, Data previousData);

    protected abstract String getCurrentPositionErrorMessage();
}
