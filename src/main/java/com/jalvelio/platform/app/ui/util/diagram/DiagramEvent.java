/*
 * Selection-change event that carries the source item plus the newly selected and the previously
 * selected items, all fixed at construction and exposed only through getters.
 */
package com.jalvelio.platform.app.ui.util.diagram;

import java.util.EventObject;

public class DiagramEvent<K> extends EventObject {

    private final DiagramItem<K> selectedItem;
    private final DiagramItem<K> previousSelectedItem;

    public DiagramEvent(DiagramItem<K> source, DiagramItem<K> selectedItem, DiagramItem<K> previousSelectedItem) {
        super(source);
        this.selectedItem = selectedItem;
        this.previousSelectedItem = previousSelectedItem;
    }

    public DiagramItem<K> getSelectedItem() {
        return selectedItem;
    }

    public DiagramItem<K> getPreviousSelectedItem() {
        return previousSelectedItem;
    }
}
