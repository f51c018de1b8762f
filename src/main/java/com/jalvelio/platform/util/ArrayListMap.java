/*
 * An ArrayList of Identifiable items paired with a LinkedHashMap from id to item, so items keep
 * list order and can also be found by id. The mutating overrides update both structures together
 * and, once a ListMapListener exists, fire ITEMS_ADDED, ITEMS_REMOVED or ITEMS_CHANGED events.
 * Registering the first listener switches on child listening: one shared IdentifiableListener is
 * attached to each item that supports it, and item changes come back as ITEMS_CHANGED. On
 * serialization the map is rebuilt from the elements and listeners are dropped.
 */
package com.jalvelio.platform.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * ArrayListMap implementation that also tracks the change status of the
 * objects added to this container. Items which are added to this map must
 * implement the Identifiable interface. Items that support identifiable
 * listeners have their changes forwarded to the ListMapListeners.
 *
 * This is a non-thread safe implementation.
 *
 * @param <T> type of the contained items
 */
public class ArrayListMap<T extends Identifiable> extends ArrayList<T> implements ListMap<T>, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Id-to-item index mirroring the list; containsId, getIdsSet and getById read it, and
     * readObject rebuilds it because it is transient.
     */
    private transient LinkedHashMap<String, T> internalMap;
    private transient ArrayList<ListMapListener<T>> listeners;
    /**
     * Set true when the first ListMapListener is added and never reset by removeListMapListener or
     * clear, so items added later still get the child listener.
     */
    private transient boolean listening;
    /**
     * One shared instance attached to all items, so removeIdentifiableListener can detach it by
     * passing the same object.
     */
    private transient IdentifiableListener childListener;

    public ArrayListMap() {
        this(10);
    }

    public ArrayListMap(int initialCapacity) {
        super(initialCapacity);
        this.listening = false;
        this.listeners = null;
        internalMap = new LinkedHashMap<String, T>();
    }

    public ArrayListMap(Collection<? extends T> c) {
        super(c);
        validateAddedCollection(c);
        this.listening = false;
        this.listeners = null;
        this.internalMap = new LinkedHashMap<String, T>(this.size());
        for (T o : this) {
            this.internalMap.put(o.getId(), o);
        }
    }

    private IdentifiableListener getChildListener() {
        if (this.childListener == null) {
            this.childListener = new IdentifiableListener() {

                @Override
                public void changed(IdentifiableEvent e) {
                    // The event source is taken to be the changed item; the cast is unchecked.
                    fireItemChanged((T) e.getSource());
                }
            };
        }
        return this.childListener;
    }

    private ArrayList<ListMapListener<T>> getListeners() {
        if (this.listeners == null) {
            this.listeners = new ArrayList<ListMapListener<T>>();
        }
        return this.listeners;
    }

    @Override
    public ListMapListener[] getListMapListeners() {
        return getListeners().toArray(new ListMapListener[0]);
    }

    /**
     * The first listener sets listening before initChildListeners runs, so the guard in
     * addChildListener passes and each current item that supports listeners gets the child
     * listener.
     */
    @Override
    public void addListMapListener(ListMapListener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("O listener não pode ser nulo.");
        }
        if (getListeners().size() == 0) {
            this.listening = true;
            initChildListeners();
        }
        getListeners().add(listener);
    }

    @Override
    public void removeListMapListener(ListMapListener<T> listener) {
        // Child listeners stay attached and listening stays true; with the list empty the fire
        // methods still run but notify no one.
        getListeners().remove(listener);
    }

    private void fireItemAdded(T addedItem) {
        // listeners stays null until the first addListMapListener or getListMapListeners call, so
        // no event object is built before then.
        if (this.listeners != null) {
            fireChanged(new ListMapEvent<T>(this, ListMapEvent.ListMapEventType.ITEMS_ADDED, addedItem));
        }
    }

    private void fireItemsAdded(Collection<? extends T> addedItems) {
        if (this.listeners != null) {
            fireChanged(new ListMapEvent<T>(this, ListMapEvent.ListMapEventType.ITEMS_ADDED, addedItems));
        }
    }

    private void fireItemRemoved(T removedItem) {
        if (this.listeners != null) {
            fireChanged(new ListMapEvent<T>(this, ListMapEvent.ListMapEventType.ITEMS_REMOVED, removedItem));
        }
    }

    private void fireItemsRemoved(Collection<? extends T> removedItems) {
        if (this.listeners != null) {
            fireChanged(new ListMapEvent<T>(this, ListMapEvent.ListMapEventType.ITEMS_REMOVED, removedItems));
        }
    }

    private void fireItemChanged(T item) {
        if (this.listeners != null) {
            fireChanged(new ListMapEvent<T>(this, ListMapEvent.ListMapEventType.ITEMS_CHANGED, item));
        }
    }

    private void fireChanged(ListMapEvent<T> e) {
        if (this.listeners != null) {
            for (ListMapListener<T> listener : this.listeners) {
                listener.changed(e);
            }
        }
    }

    private void initChildListeners() {
        for (T child : this) {
            addChildListener(child);
        }
    }

    private void addChildListener(Identifiable obj) {
        // No item gets the child listener until a ListMapListener has been added; removal uses the
        // same guard, so it only detaches what could have been attached.
        if (this.listening && obj.supportsIdentifiableListener()) {
            obj.addIdentifiableListener(getChildListener());
        }
    }

    private void removeChildListener(Identifiable obj) {
        if (this.listening && obj.supportsIdentifiableListener()) {
            obj.removeIdentifiableListener(getChildListener());
        }
    }

    @Override
    public final boolean containsId(String id) {
        return this.internalMap.containsKey(id);
    }

    @Override
    public final Set<String> getIdsSet() {
        // A read-only view of the map keys, so it reflects later changes but cannot be used to
        // alter the map.
        return Collections.unmodifiableSet(this.internalMap.keySet());
    }

    private void validateAddedObj(Object obj) throws IllegalArgumentException {
        if (obj == null) {
            throw new IllegalArgumentException("Nulo não pode ser adicionado ao ListMap.");
        }
        // Needed because raw-typed or cast callers can pass objects that the generic type would
        // reject.
        if (!(obj instanceof Identifiable)) {
            throw new IllegalArgumentException("Objetos que não implementem a interface Identifiable não podem ser adicionados ao ListMap.");
        }
    }

    private void validateAddedCollection(Collection<?> c) {
        for (Object o : c) {
            validateAddedObj(o);
        }
    }

    /**
     * Replaces by id: with [a(id 1), b(id 2)], adding c(id 1) gives [c, b] and fires ITEMS_REMOVED
     * for a, then ITEMS_ADDED for c. An item with a new id is appended. The method always returns
     * true.
     */
    @Override
    public boolean add(T o) throws IllegalArgumentException {
        validateAddedObj(o);
        T oldObj = this.internalMap.get(o.getId());
        this.internalMap.put(o.getId(), o);
        if (oldObj == null) {
            super.add(o);
        }
        else {
            int index = super.indexOf(oldObj);
            super.set(index, o);
            fireItemRemoved(oldObj);
        }
        addChildListener(o);
        fireItemAdded(o);
        return true;
    }

    @Override
    public void add(int index, T o) throws IllegalArgumentException {
        validateAddedObj(o);
        // An id that is already present is not inserted again; set handles it instead. A different
        // object with that id first replaces the old one at its position, then moves to index.
        if (!this.internalMap.containsKey(o.getId())) {
            this.internalMap.put(o.getId(), o);
            addChildListener(o);
            super.add(index, o);
            fireItemAdded(o);
        }
        else {
            T oldObj = this.internalMap.get(o.getId());
            if (!o.equals(oldObj)) {
                set(super.indexOf(oldObj), o);
            }
            set(index, o);  // Already present: handled as a replacement/move.
        }
    }

    /**
     * Unlike add, an item whose id is already present is skipped, not replaced. The map is updated
     * inside the loop, so a second item with the same id in c is skipped too. When nothing is new,
     * it returns false and fires no event.
     */
    @Override
    public boolean addAll(Collection<? extends T> c) {
        validateAddedCollection(c);
        List<T> addedItems = new ArrayList<T>();
        for (T o : c) {
            if (!this.internalMap.containsKey(o.getId())) {
                this.internalMap.put(o.getId(), o);
                addedItems.add(o);
                addChildListener(o);
            }
        }
        if (addedItems.size() > 0) {
            super.addAll(addedItems);
            fireItemsAdded(addedItems);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        validateAddedCollection(c);
        List<T> addedItems = new ArrayList<T>();
        for (T o : c) {
            if (!this.internalMap.containsKey(o.getId())) {
                this.internalMap.put(o.getId(), o);
                addedItems.add(o);
                addChildListener(o);
            }
        }
        if (addedItems.size() > 0) {
            super.addAll(index, addedItems);
            fireItemsAdded(addedItems);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Map entries are dropped only for items that contains finds by equals, and
        // super.removeAll then removes each list element equal to one in c. ITEMS_REMOVED fires
        // even when nothing was removed, carrying an empty collection.
        List<T> removedItems = new ArrayList<T>();
        for (Object o : c) {
            if (o instanceof Identifiable) {
                if (contains((Identifiable) o)) {
                    removeChildListener((Identifiable) o);
                    T removed = this.internalMap.remove(((Identifiable) o).getId());
                    if (removed != null) {
                        removedItems.add(removed);
                    }
                }
            }
        }
        boolean ret = super.removeAll(c);
        fireItemsRemoved(removedItems);
        return ret;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        // Map and listener cleanup reads the items before the list shrinks.
        for (int i = fromIndex; i < toIndex; i++) {
            Identifiable obj = this.get(i);
            removeChildListener(obj);
            this.internalMap.remove(obj.getId());
        }
        // The copy is taken before super.removeRange because subList is a view of the range being
        // deleted.
        List<T> removedItems = new ArrayList<T>(super.subList(fromIndex, toIndex));
        super.removeRange(fromIndex, toIndex);
        fireItemsRemoved(removedItems);
    }

    @Override
    public T remove(int index) {
        // The map entry and child listener are cleared before super.remove; an out-of-range index
        // fails in get before anything changes.
        Identifiable obj = this.get(index);
        removeChildListener(obj);
        this.internalMap.remove(obj.getId());
        T ret = super.remove(index);
        fireItemRemoved(ret);
        return ret;
    }

    @Override
    public boolean removeById(String id) {
        T obj = this.internalMap.get(id);
        if (obj == null) {
            return false;
        }
        removeChildListener(obj);
        this.internalMap.remove(id);
        // super.remove removes the first element equal to obj.
        boolean ret = super.remove(obj);
        if (ret) {
            fireItemRemoved(obj);
        }
        return ret;
    }

    @Override
    public boolean remove(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Cannot remove a null object.");
        }
        // A non-Identifiable argument fails here with ClassCastException; the map, the listener
        // and the event change only if the list held an equal element.
        boolean ret = super.remove((Identifiable) o);
        if (ret) {
            Identifiable io = (Identifiable) o;
            removeChildListener(io);
            this.internalMap.remove(io.getId());
            fireItemRemoved((T) o);
        }
        return ret;
    }

    @Override
    public final T getById(String id) {
        return internalMap.get(id);
    }

    @Override
    public void clear() {
        // The copy is taken before clearing so that ITEMS_REMOVED carries the removed items; the
        // event fires even when the list was already empty.
        List<T> list = new ArrayList<T>(this);
        if (this.listening) {
            for (T o : list) {
                removeChildListener(o);
            }
        }
        super.clear();
        this.internalMap.clear();
        fireItemsRemoved(list);
    }

    /**
     * If the element is already at 'index', nothing changes and the element
     * itself is returned.
     *
     * If the element is already contained at another position, it is swapped
     * with the element at 'index' without firing events, and the element
     * previously at 'index' is returned.
     *
     * Otherwise the element at 'index' is replaced by the given one, the
     * internal map is updated and removal/addition events are fired.
     */
    @Override
    public T set(int index, T element) {
        int currentIndex = indexOf(element);
        if (index != currentIndex) {
            if (currentIndex >= 0) {
                T elementOld = null;
                // Swap example: on [a, b, c], set(0, c) removes c, puts it at 0 (returning a) and
                // inserts a at 2, giving [c, b, a]. The index > currentIndex branch produces the
                // same swap from the other side.
                if (index < currentIndex) {
                    T elementNew = super.remove(currentIndex);
                    // The two decrements in this branch offset the counts added by remove and add,
                    // so the swap is not seen as a structural modification.
                    modCount--;
                    elementOld = super.set(index, elementNew);
                    modCount--;
                    super.add(currentIndex, elementOld);
                }
                else {
                    if (index > currentIndex) {
                        elementOld = super.remove(index);
                        modCount--;
                        T elementNew = super.set(currentIndex, elementOld);
                        modCount--;
                        super.add(index, elementNew);
                    }
                }
                return elementOld;
            }
            // The element is not contained, so this is a true replacement: the map drops the old
            // id and gains the new one, and events fire only if the replaced element is not equal
            // to element.
            T ret = super.set(index, element);
            if (!element.equals(ret)) {
                this.internalMap.remove(ret.getId());
                this.internalMap.put(element.getId(), element);
                addChildListener(element);
                fireItemRemoved(ret);
                fireItemAdded(element);
            }
            return ret;
        }
        return element;
    }

    @Override
    public T getFirst() {
        // getFirst and getLast both return null on an empty list instead of throwing.
        if (size() > 0) {
            return get(0);
        }
        return null;
    }

    @Override
    public T getLast() {
        if (size() > 0) {
            return get(size() - 1);
        }
        return null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The elements are also written as a separate ArrayList copy, which readObject reads back
        // only to rebuild the id map.
        ArrayList<T> arrayList = new ArrayList<T>(this);
        out.writeObject(arrayList);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Transient fields come back as defaults, so each is reset here; child listeners are
        // attached again only when a ListMapListener is added.
        this.listeners = null;
        this.listening = false;
        this.internalMap = new LinkedHashMap<String, T>();
        ArrayList<T> arrayList = (ArrayList) in.readObject();
        for (T obj : arrayList) {
            this.internalMap.put(obj.getId(), obj);
        }
    }
}
