package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.Data;

/**
 * Provides access to the output Data of a given DataStep.
 *
 */
public interface DataAccessor {

    /**
     * Load next Data for processing by the caller
     *
     * @return The status of the output data load
     * @throws DataFlowException If error occurred during data load.
     */
    public DataStatus loadNextData() throws DataFlowException;

    /**
     * Provides the Data to the caller
     *
     * @return The Data being provided by this accessor
     */
    public Data getData();

    /**
     * Provides the DataStep holding the Data being provided
     *
     * @return The DataStep holding the Data being provided
     */
    public DataStep getDataStep();

    /**
     * Indicates how long the Data being provided will be retained at the provides output.
     *
     * @return The number of Data still to be processed.
     */
    public long getInputFlowRetentionCount();

    /**
     * Details of the output Data
     *
     * @return The qualifier of the Data being provided at the output.
     */
    public Enum getOutputQualifier();
}
