/*
 * Lets several consumers read the same output of one DataStepProcessor. When an accessor's queue
 * is empty, it pulls the next record from the processor, keeps a copy for itself and appends a
 * copy to the queue of every sibling registered through addOtherDataAccessor. Each accessor serves
 * its queued records before asking the processor again, so a sibling can fall behind without
 * losing records, and getLocalRetentionCount reports that backlog. Without siblings, the
 * processor's record is passed through without a copy.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SplitDataAccessor implements DataAccessor
{
    private DataStepProcessor processor;

    private Enum outputQualifier;

    private Data data;

    /**
     * Records pulled by siblings on this accessor's behalf, read in first-in, first-out order.
     */
    private LinkedList<Data> retainedDatas;

    /**
     * Stays null until the first sibling is added, and null means records pass through without
     * copies.
     */
    private List<SplitDataAccessor> otherDataAccessors;

    public SplitDataAccessor(DataStepProcessor processor, Enum outputQualifier)
    {
        this.processor = processor;
        this.outputQualifier = outputQualifier;
        this.data = null;
        this.retainedDatas = new LinkedList<Data>();
        this.otherDataAccessors = null;
    }

    @Override
    public Data getData()
    {
        return data;
    }

    @Override
    public Enum getOutputQualifier()
    {
        return outputQualifier;
    }

    @Override
    public DataStatus loadNextData() throws DataFlowException
    {
        DataStatus dataStatus = DataStatus.NOT_AVAILABLE;

        // Queued records come first, so this accessor asks the processor only after it has caught
        // up with its siblings.
        if(retainedDatas.isEmpty())
        {
             dataStatus = processor.loadNextData(outputQualifier);

             if(dataStatus == DataStatus.AVAILABLE)
             {
                 Data newData = processor.getData();

                if(otherDataAccessors == null)
                {
                    data = newData;
                }
                else
                {
                    // Each consumer, this one included, gets its own object: a MemoryData goes
                    // through its copy constructor, and any other Data is copied field by field
                    // through copyData.
                    if(newData instanceof MemoryData)
                    {
                        MemoryData newMemoryData = (MemoryData) newData;

                        data = new MemoryData(newMemoryData);

                        for(SplitDataAccessor dataAccessor : otherDataAccessors)
                        {
                            dataAccessor.offerData(new MemoryData(newMemoryData));
                        }
                    }
                    else
                    {
                        data = new MemoryData();
                        copyData(newData, data);

                        for(SplitDataAccessor dataAccessor : otherDataAccessors)
                        {
                            MemoryData newDataCopy = new MemoryData();
                            copyData(newData, newDataCopy);
                            dataAccessor.offerData(newDataCopy);
                        }
                    }
                }
            }
            else
            {
                // Any status other than AVAILABLE is returned unchanged and leaves no current
                // record, and the siblings' queues are not touched.
                data = null;
            }
        }
        else
        {
            data = retainedDatas.poll();
            dataStatus = DataStatus.AVAILABLE;
        }

        return dataStatus;
    }

    /**
     * Copies the key and every field of the processor's data step, and any failure is rethrown as
     * a DataFlowException naming the step.
     */
    private void copyData(Data source, Data target) throws DataFlowException
    {
        try
        {
            target.setKeyValue(source.getKeyValue());

            for(Field field : processor.getDataStep().getFields())
            {
                target.setFieldValue(field, source.getFieldValue(field));
            }
        }
        catch(Exception ex)
        {
            throw new DataFlowException(processor.getDataStep().getName(), "Erro na cópia de dados.", ex);
        }
    }

    private void offerData(Data data)
    {
        retainedDatas.offer(data);
    }

    /**
     * There is no duplicate check, so an accessor added twice receives two copies of each record.
     */
    protected void addOtherDataAccessor(SplitDataAccessor otherDataAccessor)
    {
        if(otherDataAccessors == null)
        {
            otherDataAccessors = new ArrayList<SplitDataAccessor>();
        }

        otherDataAccessors.add(otherDataAccessor);
    }

    @Override
    public DataStep getDataStep()
    {
        return processor.getDataStep();
    }

    @Override
    public long getInputFlowRetentionCount()
    {
        // Adds this accessor's queued records to the count the processor reports as retained
        // upstream.
        return getLocalRetentionCount() + processor.getInputFlowRetentionCount();
    }

    public long getLocalRetentionCount()
    {
        return retainedDatas.size();
    }
}
