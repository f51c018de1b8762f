/*
 * A JLabel leaf in the job-flow diagram that shows one JobTask by its name and small icon. It has
 * no children, marks highlight with a thicker blue border and marks selection with a background
 * color, using the same colors as group items. It takes its Diagram from the parent item and
 * installs the shared mouse listener and a task transfer handler so it can be clicked and dragged.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.diagram.Diagram;
import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

class JobTaskDiagramItem extends JLabel implements NodeDiagramItem
{
    private static final Color COLOR_BACKGROUND_NORMAL = new Color(255, 255, 220);
    private static final Color COLOR_BACKGROUND_SELECTED = new Color(184, 207, 229);

    private JobTask jobTask;
    private boolean highlighted;
    private boolean selected;

    private final Border BORDER_HIGHLIGHTED;
    private final Border BORDER_NORMAL;

    private final DiagramItem parentItem;
    private final Diagram diagram;

    /**
     * parentItem must be non-null, because its Diagram is read and kept here.
     */
    public JobTaskDiagramItem(JobTask jobTask, DiagramItem parentItem)
    {
        this.jobTask = jobTask;
        this.parentItem = parentItem;
        this.diagram = parentItem.getDiagram();

        setOpaque(true);
        setAlignmentX(Component.CENTER_ALIGNMENT);

        // Insets match in both states (2+3 = 1+4 = 5 on every side), so switching the highlight
        // does not shift the label text.
        BORDER_HIGHLIGHTED = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLUE, 2), BorderFactory.createEmptyBorder(3, 3, 3, 3));
        BORDER_NORMAL = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // Runs after the borders are assigned, because updateHighlighted installs one of them.
        setHighlighted(false);
        setSelected(false);
        refresh();

        addMouseListener(new DefaultDiagramItemMouseListener());
        setTransferHandler(new JobTaskTransferHandler());
    }

    public String getId()
    {
        return jobTask.getId();
    }

    public Diagram getDiagram()
    {
        return diagram;
    }

    /**
     * Re-reads name and icon from the JobTask, so a rename shows only after this is called.
     */
    public void refresh()
    {
        setText(jobTask.getName());
        setIcon(jobTask.getIcon(IconType.SMALL));
    }

    public DiagramItem getParentItem()
    {
        return parentItem;
    }

    public int getItemCount()
    {
        return 0;
    }

    /**
     * A task item has no children, so every index is out of range.
     */
    public DiagramItem getItem(int index)
    {
        throw new IndexOutOfBoundsException("Invalid index: " + index + " > 0");
    }

    public Node getUserObject()
    {
        return getJobTask();
    }

    public JobTask getJobTask()
    {
        return jobTask;
    }

    private void updateHighlighted()
    {
        if (highlighted) {
            setBorder(BORDER_HIGHLIGHTED);
        } else {
            setBorder(BORDER_NORMAL);
        }
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
        updateHighlighted();
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        updateSelected();
    }

    private void updateSelected()
    {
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

    public String toString()
    {
        return jobTask.getName();
    }
}
