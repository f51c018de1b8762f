/*
 * Pairs a data step with the output qualifiers to use for it. The qualifier list must not be null
 * and defaults to an immutable empty list.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;

import java.util.Collections;
import java.util.List;

class TerminalConfig
{
    private DataStep dataStep;
    private List<Enum> outputQualifiers;

    public TerminalConfig(DataStep dataStep)
    {
        this(dataStep, Collections.EMPTY_LIST);
    }

    public TerminalConfig(DataStep dataStep, List<Enum> outputQualifiers)
    {
        this.dataStep = dataStep;

        if(outputQualifiers == null)
        {
            throw new IllegalArgumentException("Argument outputQualifiers cannot be null.");
        }

        // The list is stored as passed, without a copy, and dataStep is not checked for null.
        this.outputQualifiers = outputQualifiers;
    }

    public DataStep getDataStep()
    {
        return dataStep;
    }

    public List<Enum> getOutputQualifiers()
    {
        return outputQualifiers;
    }
}
