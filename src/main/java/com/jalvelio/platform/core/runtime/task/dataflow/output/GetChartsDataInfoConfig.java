package com.jalvelio.platform.core.runtime.task.dataflow.output;

import com.jalvelio.platform.core.runtime.AbstractSessionConfig;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

/**
 * This class instructs the engine to get charts data information from the server.
 */
@ClassId("GetChartsDataInfoConfig")
public class GetChartsDataInfoConfig extends AbstractSessionConfig implements SessionConfig, Serializable {

    /** The data flow that generates the data to be viewed in the charts. */
    private final String dataFlowId;

    /** The data step ID. */
    private final String dataStepId;

    /**
     * Constructs a {@code GetChartsDataInfoConfig} object for a specified model and data flow.
     *
     * @param modelId The model ID.
     * @param dataFlowId The data flow ID.
     * @param dataStepId The data step ID.
     */
    public GetChartsDataInfoConfig(String modelId, String dataFlowId, String dataStepId) {
        // The model ID is handled by the superclass. The flow and step IDs are stored as given,
        // with no null or format checks.
        super(modelId);

        // Both IDs are final, so this config cannot be retargeted to another flow or step after it
        // is built.
        this.dataFlowId = dataFlowId;
        this.dataStepId = dataStepId;
    }

    /**
     * Gets the data flow ID.
     *
     * @return The data flow ID.
     */
    public String getDataFlowId() {
        return dataFlowId;
    }

    /**
     * Gets the data step ID.
     *
     * @return The data step ID.
     */
    public String getDataStepId() {
        return dataStepId;
    }

}
