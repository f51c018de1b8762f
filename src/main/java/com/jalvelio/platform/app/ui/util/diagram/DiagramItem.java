/*
 * Node in a diagram tree: highlight and selection flags, a user object, a parent, indexed children
 * and its owning diagram.
 */
package com.jalvelio.platform.app.ui.util.diagram;

public interface DiagramItem<K> {

    void setHighlighted(boolean highlighted);
    boolean isHighlighted();

    void setSelected(boolean selected);
    boolean isSelected();

    K getUserObject();

    void refresh();

    DiagramItem<K> getParentItem();
    
    int getItemCount();
    DiagramItem<K> getItem(int item);
    
    Diagram<K> getDiagram();

}
