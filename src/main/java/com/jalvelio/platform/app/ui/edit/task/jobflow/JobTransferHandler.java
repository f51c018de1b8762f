/*
 * Base drag-source handler for diagram items. It encodes the dragged item's Job id after a tag as
 * a plain string and offers only MOVE. After a completed move it asks the source's parent group to
 * drop items whose jobs have left it.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.core.node.task.jobflow.Job;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class JobTransferHandler extends TransferHandler
{
    /**
     * Payload prefixes that receivers check with startsWith and then strip to recover the node id.
     */
    public static String TAG_MOVE_JOB = "MOVE_JOB:";
    public static String TAG_ADD_TASK = "ADD_TASK:";
    public static String TAG_ADD_GROUP = "ADD_GROUP:";

    protected Transferable createTransferable(JComponent c)
    {
        DiagramItem item = (DiagramItem) c;
        // The source component must be a DiagramItem whose user object is a Job.
        String id = ((Job) item.getUserObject()).getId();
        return new StringSelection(TAG_MOVE_JOB + id);
    }

    public int getSourceActions(JComponent c)
    {
        return TransferHandler.MOVE;
    }

    protected void exportDone(JComponent source, Transferable data, int action)
    {
        DiagramItem item = (DiagramItem) source;

        // Pruning runs only for a MOVE, and only when the parent is a group item.
        if (action == TransferHandler.MOVE) {
            DiagramItem parentItem = item.getParentItem();

            if (parentItem instanceof JobGroupDiagramItem)
                ((JobGroupDiagramItem) parentItem).removeInvalidChildrenItems();
        }
    }
}
