/*
 * Mouse handling shared by the items of a job flow diagram. Every press selects the pressed item.
 * A left press also starts a move drag through the item's TransferHandler, but only when the
 * item's parent is a job group. Entering and leaving the item toggles its highlight.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Mouse listener of the job flow items: a press selects the item and starts its drag (the root
 * group cannot be moved), and the item is highlighted while the mouse is over it.
 */
class DefaultDiagramItemMouseListener extends MouseAdapter
{
    @Override
    public void mousePressed(MouseEvent e)
    {
        // The source component must be a DiagramItem; this listener is meant only for diagram item
        // components.
        DiagramItem item = (DiagramItem) e.getComponent();
        item.getDiagram().setSelectedItem(item);

        // There is no motion listener, so the drag starts at the press.
        if (SwingUtilities.isLeftMouseButton(e) && (item.getParentItem() instanceof JobGroupDiagramItem)) {
            JComponent c = (JComponent) item;
            c.getTransferHandler().exportAsDrag(c, e, TransferHandler.MOVE);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        ((DiagramItem) e.getComponent()).setHighlighted(true);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        ((DiagramItem) e.getComponent()).setHighlighted(false);
    }
}
