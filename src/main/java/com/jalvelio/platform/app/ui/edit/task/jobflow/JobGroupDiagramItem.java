/*
 * A Swing Box that draws one JobGroup as a titled panel and keeps one child diagram item per job,
 * building nested group and task items recursively. The childItems list is a parallel copy of the
 * group's job order. Every edit changes the model first, then childItems, then calls refresh to
 * rebuild the components from that list. A parallel group lays its children out side by side with
 * gaps; a sequential group stacks them with arrows between. Up/down moves apply only to sequential
 * groups and left/right only to parallel ones, and both map onto the model's moveUp/moveDown.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.diagram.Diagram;
import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.model.ModelUtil;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.jobflow.Job;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class JobGroupDiagramItem extends Box implements NodeDiagramItem
{
    private static final Color COLOR_BACKGROUND_NORMAL = new Color(255, 255, 220);
    private static final Color COLOR_BACKGROUND_SELECTED = new Color(184, 207, 229);
    /**
     * Size of the rigid spacer placed under the title and between side-by-side children of a
     * parallel group.
     */
    private static final Dimension DEFAULT_GAP_DIMENSION = new Dimension(4, 4);

    private JobGroup jobGroup;
    private boolean highlighted;
    private boolean selected;

    /**
     * Both borders add up to the same insets: 2+0 = 1+1 on top and 2+4 = 1+5 on the other sides.
     * Toggling the highlight therefore changes only the line, without moving the content.
     */
    private final Border BORDER_HIGHLIGHTED;
    private final Border BORDER_NORMAL;

    private DiagramItem parentItem;
    private Diagram diagram;
    /**
     * Index i here must describe the same job as index i in the group's children, because the move
     * methods swap entries by the index the model returns.
     */
    private List<DiagramItem> childItems;

    /**
     * Takes the Diagram from parentItem, so the parent must not be null and must already know its
     * diagram.
     */
    public JobGroupDiagramItem(JobGroup jobGroup, DiagramItem parentItem)
    {
        super(BoxLayout.Y_AXIS);

        this.jobGroup = jobGroup;
        this.parentItem = parentItem;
        this.diagram = parentItem.getDiagram();

        // The borders are built before setHighlighted runs below, since that method installs one
        // of them.
        BORDER_HIGHLIGHTED = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLUE, 2), BorderFactory.createEmptyBorder(0, 4, 4, 4));
        BORDER_NORMAL = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(1, 5, 5, 5));

        setOpaque(true);
        setSelected(false);
        setHighlighted(false);

        childItems = new ArrayList<>();

        // Builds a child item for each existing job, recursing into nested groups through
        // createJobDiagramItem.
        for (Job job : jobGroup.getJobs()) {
            DiagramItem item = createJobDiagramItem(job);
            childItems.add(item);
        }

        // Must run after childItems is filled, because refresh lays out exactly what that list
        // holds.
        refresh();

        addMouseListener(new DefaultDiagramItemMouseListener());
        setTransferHandler(new JobGroupTransferHandler());
    }

    public DiagramItem getParentItem()
    {
        return parentItem;
    }

    public Diagram getDiagram()
    {
        return diagram;
    }

    public int getItemCount()
    {
        return childItems.size();
    }

    public DiagramItem getItem(int index)
    {
        return childItems.get(index);
    }

    /**
     * Rebuilds the whole panel from jobGroup and childItems. The child components are the same
     * instances as before, so their selection and highlight state survive a refresh.
     */
    public void refresh()
    {
        removeAll();

        JLabel title = new JLabel(jobGroup.getName());
        title.setForeground(Color.BLACK);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(title);

        // An empty group shows a gray placeholder prompt inside 30/10-pixel padding, which keeps
        // it large enough to be a drop target.
        if (childItems.size() > 0) {
            add(createDefaultGap());

            Box jobsBox = null;

            // Parallel groups get a horizontal row with rigid gaps; sequential groups get a
            // vertical stack with an ArrowDown before every item except the first.
            if (jobGroup.isParallelExecution()) {
                jobsBox = Box.createHorizontalBox();
                boolean first = true;
                for (DiagramItem item : childItems) {
                    if (!first) {
                        jobsBox.add(createDefaultGap());
                    }
                    jobsBox.add((Component) item);
                    first = false;
                }
            } else {
                jobsBox = Box.createVerticalBox();
                boolean first = true;
                for (DiagramItem item : childItems) {
                    if (!first) {
                        jobsBox.add(new ArrowDown());
                    }
                    jobsBox.add((Component) item);
                    first = false;
                }
            }
            add(jobsBox);
        } else {
            JLabel label = new JLabel("Arraste componentes para cá.");
            label.setForeground(Color.GRAY);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setAlignmentX(Component.CENTER_ALIGNMENT);

            Box box = Box.createVerticalBox();
            box.setBorder(BorderFactory.createEmptyBorder(30, 10, 30, 10));
            box.add(label);
            add(box);
        }

        // The children were replaced, so layout is redone and the panel repainted.
        validate();
        revalidate();
        repaint();
    }

    private Component createDefaultGap()
    {
        return Box.createRigidArea(DEFAULT_GAP_DIMENSION);
    }

    private DiagramItem createJobDiagramItem(Job job)
    {
        // Any Job that is neither a JobGroup nor a JobTask throws a RuntimeException.
        if (job instanceof JobGroup) return new JobGroupDiagramItem((JobGroup) job, this);
        else if (job instanceof JobTask) return new JobTaskDiagramItem((JobTask) job, this);
        else throw new RuntimeException("Unsupported Job type: " + job.getClass().getSimpleName());
    }

    public Node getUserObject()
    {
        return getJobGroup();
    }

    public JobGroup getJobGroup()
    {
        return jobGroup;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;

        if (highlighted) {
            setBorder(BORDER_HIGHLIGHTED);
        } else {
            setBorder(BORDER_NORMAL);
        }
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;

        if (selected) {
            setBackground(COLOR_BACKGROUND_SELECTED);
        } else {
            setBackground(COLOR_BACKGROUND_NORMAL);
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Vertical moves are allowed only in sequential groups, and the model's children list decides
     * whether the node can move down.
     */
    public boolean canMoveItemDown(DiagramItem item)
    {
        if (!jobGroup.isParallelExecution()) {
            Node childNode = (Node) item.getUserObject();
            return jobGroup.getChildren().isMoveableDown(childNode);
        }

        return false;
    }

    public boolean canMoveItemUp(DiagramItem item)
    {
        if (!jobGroup.isParallelExecution()) {
            Node childNode = (Node) item.getUserObject();
            return jobGroup.getChildren().isMoveableUp(childNode);
        }

        return false;
    }

    /**
     * Left/right moves are the horizontal form of up/down for parallel groups: left uses
     * isMoveableUp and right uses isMoveableDown.
     */
    public boolean canMoveItemLeft(DiagramItem item)
    {
        if (jobGroup.isParallelExecution()) {
            Node childNode = (Node) item.getUserObject();
            return jobGroup.getChildren().isMoveableUp(childNode);
        }

        return false;
    }

    public boolean canMoveItemRight(DiagramItem item)
    {
        if (jobGroup.isParallelExecution()) {
            Node childNode = (Node) item.getUserObject();
            return jobGroup.getChildren().isMoveableDown(childNode);
        }

        return false;
    }

    /**
     * Returns the child's new index, or -1 when the move is not allowed; a negative model result
     * leaves childItems unchanged.
     */
    public int moveItemDown(DiagramItem item)
    {
        if (canMoveItemDown(item)) {
            Node childNode = (Node) item.getUserObject();
            int newIndex = jobGroup.getChildren().moveDown(childNode);

            if (newIndex >= 0) {
                // moveDown returns the new position, so the item came from the slot before it. For
                // example, moving index 1 down returns 2, and entries 1 and 2 are swapped.
                Collections.swap(childItems, newIndex - 1, newIndex);
                refresh();
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    /**
     * Mirrors moveItemDown: moving index 2 up returns 1, and entries 1 and 2 are swapped.
     */
    public int moveItemUp(DiagramItem item)
    {
        if (canMoveItemUp(item)) {
            Node childNode = (Node) item.getUserObject();
            int newIndex = jobGroup.getChildren().moveUp(childNode);

            if (newIndex >= 0) {
                Collections.swap(childItems, newIndex, newIndex + 1);
                refresh();
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    /**
     * Same model call and swap as moveItemUp, gated instead on the group being parallel.
     */
    public int moveItemLeft(DiagramItem item)
    {
        if (canMoveItemLeft(item)) {
            Node childNode = (Node) item.getUserObject();
            int newIndex = jobGroup.getChildren().moveUp(childNode);

            if (newIndex >= 0) {
                Collections.swap(childItems, newIndex, newIndex + 1);
                refresh();
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    public int moveItemRight(DiagramItem item)
    {
        if (canMoveItemRight(item)) {
            Node childNode = (Node) item.getUserObject();
            int newIndex = jobGroup.getChildren().moveDown(childNode);

            if (newIndex >= 0) {
                Collections.swap(childItems, newIndex - 1, newIndex);
                refresh();
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    public boolean canRemoveItem(DiagramItem item)
    {
        Node childNode = (Node) item.getUserObject();
        return jobGroup.getChildren().isRemoveable(childNode);
    }

    /**
     * Returns true only when the model removal succeeds. Only then is the child item dropped, the
     * panel rebuilt and the diagram's selection cleared if it pointed at that item.
     */
    public boolean removeItem(DiagramItem item)
    {
        if (canRemoveItem(item)) {
            Node childNode = (Node) item.getUserObject();

            if (jobGroup.getChildren().remove(childNode)) {
                childItems.remove(item);
                refresh();

                if (diagram.getSelectedItem() != null && diagram.getSelectedItem().equals(item))
                    diagram.setSelectedItem(null);

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Proposes the next default child name and lets the user edit it in a dialog. A null or empty
     * answer keeps the default, and the group is added either way.
     */
    public JobGroupDiagramItem addJobGroupItem()
    {
        JobGroup newJobGroup = new JobGroup();
        newJobGroup.setName(NodeUtil.getNextChildDefaultName(jobGroup, newJobGroup.getSpec()));

        final NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
        String name = dlg.showDialog("Adição de " + newJobGroup.getSpec().getName(), "Nome:", newJobGroup.getName());
        if (name != null && !name.isEmpty()) newJobGroup.setName(name);

        return addJobGroupItem(newJobGroup);
    }

    /**
     * The model is updated before the item is created, so the new item is appended to childItems
     * in step with the job it represents.
     */
    public JobGroupDiagramItem addJobGroupItem(JobGroup newJobGroup)
    {
        jobGroup.getJobs().add(newJobGroup);

        JobGroupDiagramItem newItem = new JobGroupDiagramItem(newJobGroup, this);
        childItems.add(newItem);
        refresh();

        return newItem;
    }

    public JobTaskDiagramItem addJobTaskItem(Task task)
    {
        JobTask newJobTask = new JobTask();
        newJobTask.setTask(task);
        return addJobTaskItem(newJobTask);
    }

    public JobTaskDiagramItem addJobTaskItem(JobTask newJobTask)
    {
        jobGroup.getJobs().add(newJobTask);

        JobTaskDiagramItem newItem = new JobTaskDiagramItem(newJobTask, this);
        childItems.add(newItem);
        refresh();

        return newItem;
    }

    /**
     * A new item is built for the moved job rather than reusing the source component. The stale
     * source item is pruned later through removeInvalidChildrenItems on the old parent.
     */
    public DiagramItem moveJobHere(Job job)
    {
        ((JobFlowDiagram) getDiagram()).getModelContext().getModel();
        Node movedNode = ModelUtil.moveNode(job, jobGroup);
        boolean moved = (movedNode != null);

        if (moved) {
            DiagramItem newItem = createJobDiagramItem(job);
            childItems.add(newItem);
            refresh();

            return newItem;
        } else {
            return null;
        }
    }

    /**
     * Drops every child item whose job is no longer among this group's jobs, for example after the
     * job was moved to another group.
     */
    public void removeInvalidChildrenItems()
    {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = childItems.size() - 1; i >= 0; i--) {
            DiagramItem item = childItems.get(i);
            Job job = (Job) item.getUserObject();

            if (!jobGroup.getJobs().contains(job))
                childItems.remove(i);
        }

        refresh();
    }

    public String toString()
    {
        return jobGroup.getName();
    }
}
