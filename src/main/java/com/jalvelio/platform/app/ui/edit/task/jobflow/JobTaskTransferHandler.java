package com.jalvelio.platform.app.ui.edit.task.jobflow;

/**
 * Transfer handler of a task item: exports the task for a move, as every job item does, and
 * accepts no drop, since a task has no children. Drops go to the group items.
 */
public class JobTaskTransferHandler extends JobTransferHandler
{
    public JobTaskTransferHandler()
    {
    }
}
