/*
 * Holds the TreeModelListeners of a tree model and delivers each kind of model event to all of
 * them. A model keeps one instance, forwards add and remove calls to it, and calls the protected
 * fire methods after changing its nodes; only subclasses and classes in the same package can reach
 * those methods.
 */
package com.jalvelio.platform.app.ui.util.tree;

import java.io.Serializable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Mantém os ouvintes de um modelo de árvore e dispara os eventos para eles.
 */
public class TreeModelSupport implements Serializable {

    /**
     * getListeners returns a fresh array, so a listener that adds or removes listeners during
     * delivery does not disturb the running loop.
     */
    private final EventListenerList listenerList = new EventListenerList();

    public TreeModelSupport() {
    }

    public void addTreeModelListener(TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    protected void fireTreeItemsChanged(TreeModelEvent event) {
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesChanged(event);
        }
    }

    protected void fireTreeItemsInserted(TreeModelEvent event) {
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesInserted(event);
        }
    }

    protected void fireTreeItemsRemoved(TreeModelEvent event) {
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesRemoved(event);
        }
    }

    protected void fireTreeStructureChanged(TreeModelEvent event) {
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }

}
