/*
 * A DataAccessor that can also commit, reporting failures as DataFlowException.
 */
package com.jalvelio.platform.runtime.task.dataflow;

public interface TerminalDataAccessor extends DataAccessor
{
    public void commit() throws DataFlowException;
}
