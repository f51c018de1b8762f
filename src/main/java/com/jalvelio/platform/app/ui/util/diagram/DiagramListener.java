package com.jalvelio.platform.app.ui.util.diagram;

/**
 * @param <K> the user object type.
 */
public interface DiagramListener<K> {

    /**
     * Both callbacks receive the new and previous selection in the event.
     */
    void selectedItemChanged(DiagramEvent<K> event);

    void selectedItemReselected(DiagramEvent<K> event);
    
}
