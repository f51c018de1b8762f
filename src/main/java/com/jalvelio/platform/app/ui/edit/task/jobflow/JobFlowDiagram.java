/*
 * Panel that draws a job flow as a vertical column with an initial node, an arrow, the root group
 * item built from the JobFlow, another arrow and a final node. It also acts as the top Diagram
 * node: its only child is the root group item and it has no parent. It tracks the single selected
 * item and notifies DiagramListeners of selection changes and reselections. refresh rebuilds every
 * component from the JobFlow, so earlier item references become detached.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.util.diagram.Diagram;
import com.jalvelio.platform.app.ui.util.diagram.DiagramEvent;
import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.app.ui.util.diagram.DiagramListener;
import com.jalvelio.platform.core.node.task.jobflow.JobFlow;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Diagrama de um JobFlow: o nó inicial, o grupo raiz (o próprio JobFlow) e o nó final, em uma
 * coluna. O diagrama é também o item pai do grupo raiz.
 */
public class JobFlowDiagram extends JPanel implements Diagram
{
    private final JobFlow jobFlow;
    private final ModelContext modelContext;
    /**
     * Initialized before the constructor body, so the first refresh already has an empty list to
     * iterate.
     */
    private final List<DiagramListener> diagramListeners = new ArrayList<>();

    /**
     * Replaced by each refresh; getJobGroupItem and getItem(0) return the current one.
     */
    private JobGroupDiagramItem jobGroupItem;
    private DiagramItem selectedItem;
    private boolean highlighted;
    /**
     * Plain stored flags; changing them triggers no repaint.
     */
    private boolean selected;

    public JobFlowDiagram(JobFlow jobFlow, ModelContext modelContext)
    {
        super(new FlowLayout(FlowLayout.CENTER, 20, 20));
        this.jobFlow = jobFlow;
        this.modelContext = modelContext;

        setBackground(Color.WHITE);
        refresh();
    }

    public ModelContext getModelContext()
    {
        return modelContext;
    }

    public JobGroupDiagramItem getJobGroupItem()
    {
        return jobGroupItem;
    }

    /**
     * Rebuilds every item from the job flow. The selection is cleared.
     */
    public void refresh()
    {
        // Clearing first deselects the old item and fires selectedItemChanged with a null new
        // item, before that item is discarded.
        setSelectedItem(null);
        removeAll();

        jobGroupItem = new JobGroupDiagramItem(jobFlow, this);

        Box box = Box.createVerticalBox();
        box.add(new UmlActivityInitial());
        box.add(new ArrowDown());
        box.add(jobGroupItem);
        box.add(new ArrowDown());
        box.add(new UmlActivityFinal());
        add(box);

        // Children were removed and added, so revalidate recomputes the layout and repaint redraws
        // it.
        revalidate();
        repaint();
    }

    /**
     * Selecting the selected item again fires selectedItemReselected; any other item, or null,
     * fires selectedItemChanged.
     */
    public void setSelectedItem(DiagramItem item)
    {
        DiagramItem previousItem = selectedItem;

        // Compared by identity. Passing null when nothing is selected takes the other branch and
        // fires a change with both items null.
        if ((item != null) && (item == previousItem)) {
            DiagramEvent event = new DiagramEvent(this, item, previousItem);
            for (DiagramListener listener : getDiagramListeners()) {
                listener.selectedItemReselected(event);
            }
        } else {
            if (previousItem != null) {
                // The previous item is deselected before the new one is selected, so at most one
                // item is flagged selected.
                previousItem.setSelected(false);
            }
            selectedItem = item;
            if (item != null) {
                item.setSelected(true);
            }

            DiagramEvent event = new DiagramEvent(this, item, previousItem);
            for (DiagramListener listener : getDiagramListeners()) {
                listener.selectedItemChanged(event);
            }
        }
    }

    public DiagramItem getSelectedItem()
    {
        return selectedItem;
    }

    public void addDiagramListener(DiagramListener diagramListener)
    {
        diagramListeners.add(diagramListener);
    }

    public void removeDiagramListener(DiagramListener diagramListener)
    {
        diagramListeners.remove(diagramListener);
    }

    public DiagramListener[] getDiagramListeners()
    {
        // Returns a copy, so listeners may add or remove listeners while an event is being
        // dispatched.
        return diagramListeners.toArray(new DiagramListener[0]);
    }

    public void scrollItemToVisible(DiagramItem diagramItem)
    {
        // Validating first lays out pending changes, so the item's width and height are current.
        validate();
        JComponent component = (JComponent) diagramItem;
        // The rectangle is in the item's own coordinates, covering the whole item from its origin.
        component.scrollRectToVisible(new Rectangle(0, 0, component.getWidth(), component.getHeight()));
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public JobFlow getUserObject()
    {
        return jobFlow;
    }

    /**
     * Null marks the diagram as the top of the item hierarchy.
     */
    public DiagramItem getParentItem()
    {
        return null;
    }

    public int getItemCount()
    {
        return 1;
    }

    public DiagramItem getItem(int index)
    {
        // The only valid index is 0, matching getItemCount; any other value throws.
        if (index != 0) {
            throw new IndexOutOfBoundsException("Invalid index: " + index);
        }
        return jobGroupItem;
    }

    public Diagram getDiagram()
    {
        return this;
    }
}
