package com.jalvelio.platform.app.ui.util.diagram;

/**
 * Generic diagram component interface.
 *
 * @param <K> the user object type.
 */
public interface Diagram<K> extends DiagramItem<K> {

    /**
     * Sets the selected diagram item.
     *
     * @param selectedItem the new selected diagram item.
     */
    void setSelectedItem(DiagramItem<K> selectedItem);

    /**
     * Gets the selected diagram item.
     *
     * @return the selected diagram item.
     */
    DiagramItem<K> getSelectedItem();

    /**
     * Adds a diagram listener.
     *
     * @param diagramListener the new diagram listener.
     */
    void addDiagramListener(DiagramListener<K> diagramListener);

    /**
     * Removes a diagram listener.
     *
     * @param diagramListener the diagram listener to be removed.
     */
    void removeDiagramListener(DiagramListener<K> diagramListener);

    /**
     * Returns an array with all the diagram listeners.
     *
     * @return an array with all the diagram listeners.
     */
    DiagramListener<K>[] getDiagramListeners();

    /**
     * Scrolls the diagram to make an item visible.
     *
     * @param diagramItem the item to be made visible.
     */
    void scrollItemToVisible(DiagramItem<K> diagramItem);

}
