/*
 * Drop-target handler for a JobGroupDiagramItem, reading the string payload, which is a tag
 * followed by a node id. A MOVE drop with the move tag relocates an existing job into this group
 * if ModelUtil allows it. A COPY drop either adds a new subgroup or wraps a registry task in a new
 * JobTask. After a successful import the new item is selected and scrolled into view.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.core.node.model.ModelUtil;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.jobflow.Job;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;

import java.awt.datatransfer.DataFlavor;

import javax.swing.TransferHandler;

public class JobGroupTransferHandler extends JobTransferHandler
{
    public boolean canImport(TransferSupport support)
    {
        if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                // The handler is installed on JobGroupDiagramItem instances, so the drop component
                // is the group receiving the job.
                JobGroupDiagramItem groupItem = (JobGroupDiagramItem) support.getComponent();
                JobGroup jobGroup = groupItem.getJobGroup();
                String value = support.getTransferable().getTransferData(DataFlavor.stringFlavor).toString();

                if (support.getDropAction() == TransferHandler.MOVE) {
                    if (value.startsWith(TAG_MOVE_JOB)) {
                        // replace removes the tag wherever it occurs, so "MOVE_JOB:j1" yields the
                        // id "j1", which is then looked up in the group's node registry.
                        String jobId = value.replace(TAG_MOVE_JOB, "");
                        Job job = (Job) jobGroup.getNodeRegistry().getNode(jobId);

                        if (job != null) {
                            // The drop is accepted only when the model would allow moving the job
                            // into this group.
                            return ModelUtil.canMoveNode(job, jobGroup);
                        }
                    }
                } else if (support.getDropAction() == TransferHandler.COPY) {
                    if (value.startsWith(TAG_ADD_GROUP)) {
                        // Adding a group needs no id lookup, so this tag is always accepted on a
                        // COPY drop.
                        return true;
                    } else if (value.startsWith(TAG_ADD_TASK)) {
                        String taskId = value.replace(TAG_ADD_TASK, "");
                        Task task = (Task) jobGroup.getNodeRegistry().getNode(taskId);
                        if (task != null) return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Any exception while reading, casting or looking up the payload is swallowed and falls
        // through to this rejection.
        return false;
    }

    public boolean importData(TransferSupport support)
    {
        JobGroupDiagramItem groupItem = (JobGroupDiagramItem) support.getComponent();
        JobGroup jobGroup = groupItem.getJobGroup();
        DiagramItem transferedItem = null;

        try {
            String value = support.getTransferable().getTransferData(DataFlavor.stringFlavor).toString();

            if (support.getDropAction() == TransferHandler.MOVE) {
                if (value.startsWith(TAG_MOVE_JOB)) {
                    String jobId = value.replace(TAG_MOVE_JOB, "");
                    Job job = (Job) jobGroup.getNodeRegistry().getNode(jobId);
                    if (job != null) {
                        // moveJobHere returns null when the model refuses the move, which leads to
                        // the false result below.
                        transferedItem = groupItem.moveJobHere(job);
                    }
                }
            } else if (support.getDropAction() == TransferHandler.COPY) {
                if (value.startsWith(TAG_ADD_GROUP)) {
                    // Opens the naming dialog during the drop before the subgroup is added.
                    transferedItem = groupItem.addJobGroupItem();
                } else if (value.startsWith(TAG_ADD_TASK)) {
                    String taskId = value.replace(TAG_ADD_TASK, "");
                    Task task = (Task) jobGroup.getNodeRegistry().getNode(taskId);
                    if (task != null) transferedItem = groupItem.addJobTaskItem(task);
                }
            }
        } catch (Exception e) {
        }

        // The item just added or moved becomes the diagram's selection and is scrolled into view;
        // with no item the import reports failure.
        if (transferedItem != null) {
            transferedItem.getDiagram().setSelectedItem(transferedItem);
            transferedItem.getDiagram().scrollItemToVisible(transferedItem);
            return true;
        } else {
            return false;
        }
    }
}
