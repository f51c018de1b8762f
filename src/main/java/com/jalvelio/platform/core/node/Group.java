/*
 * Keeps a group's items in two lists that must stay in step: childNodes holds the direct children
 * in tree order, each SubGroup as one entry, while internalListMap holds a flattened list of T
 * items that also takes in the items a SubGroup holds. Every ListMap read (get, indexOf, size,
 * iteration, lookup by id) goes to the flattened list, so items inside a SubGroup look like direct
 * members. The public add and remove methods update both lists, set the parent of added
 * AbstractNode items and broadcast one NodeEvent per item. GroupNodeChildren serves the tree view,
 * indexing and moving by childNodes and mirroring each change in the flattened list.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMapListener;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class Group<T extends Node> extends AbstractNode
        implements ListMap<T>, Node {

    private ListMap<T> internalListMap;

    /**
     * Positions here differ from flattened positions once a SubGroup is present.
     */
    private ListMap<Node> childNodes;
    
    /**
     * Read once from the spec during instance initialisation, after the superclass constructor and
     * before the constructor body, and never updated afterwards.
     */
    private String name = getSpec().getName();

    public class GroupNodeChildren extends AbstractNodeChildren implements NodeChildren {

        public GroupNodeChildren(Group<T> node) {
            super(node);
        }      
        
        @Override
        protected void doAdd(Node child) {
            if (child instanceof SubGroup) {
                childNodes.add(child);
                internalListMap.addAll(((SubGroup) child).getAllNonSubGroupChildren());
            } else {
                childNodes.add(child);
                internalListMap.add((T)child);
            }
        }

        @Override
        protected boolean doRemove(Node child) {
            boolean ret = false;
            if (child instanceof SubGroup) {
                ret = childNodes.remove(child);
                internalListMap.removeAll(((SubGroup) child).getAllNonSubGroupChildren());
            } else {
                childNodes.remove(child);
                ret = internalListMap.remove((T)child);
            }
            return ret;
        }

        @Override
        public Node get(int index) throws IndexOutOfBoundsException {
            return childNodes.get(index);
        }

        @Override
        public int getCount() {
            return childNodes.size();
        }

        @Override
        public int indexOf(Node child) {
            return childNodes.indexOf(child);
        }

        @Override
        public boolean isMoveableDown(Node child) {
            int index = indexOf(child);
            if (index >= 0 && index < getCount() - 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isMoveableUp(Node child) {
            int index = indexOf(child);
            if (index > 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int moveDown(Node child) {
            if (isMoveableDown(child)) {
                int index = indexOf(child);
                ListMaps.swap(childNodes, index, index + 1);
                int internalIndex = internalListMap.indexOf((T)child);
                if (internalIndex>=0 && internalIndex<internalListMap.size()-1)
                    ListMaps.swap(internalListMap, internalIndex, internalIndex+1);
                return index + 1;
            } else {
                return -1;
            }
        }

        @Override
        public int moveUp(Node child) {
            if (isMoveableUp(child)) {
                int index = indexOf(child);
                ListMaps.swap(childNodes, index - 1, index);
                int internalIndex = internalListMap.indexOf((T)child);
                if (internalIndex>0)
                    ListMaps.swap(internalListMap, internalIndex-1, internalIndex);
                return index - 1;
            } else {
                return -1;
            }
        }

        @Override
        public boolean isRemoveable(Node child) {
            try {
                validateChildSpec(child.getSpec());
                return true;
            } catch (InvalidChildException ex) {
                return false;
            }
        }
    }

    public Group() {
        this.internalListMap = new ArrayListMap<>();
        this.childNodes = new ChildrenListMap<>();
    }

    @Override
    protected NodeChildren newChildren() {
        return new GroupNodeChildren(this);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        
        // The getter returns the cached name and the setter does nothing, so edits through the
        // property list have no effect.
        Property prop = new Property("name",PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
               return name;
            }

            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);


    }

    public String getName() {
        return name;
    }

    /**
     * Touches childNodes only; the flattened list, parents and listeners are left as they are.
     */
    protected void addChildSubGroup(SubGroup childSubGroup) {
        this.childNodes.add(childSubGroup);
    }

    /**
     * Appends to the flattened list only, with no parent, childNodes entry or event, so the item
     * shows up in reads but not as a direct child.
     */
    void addFromSubgroup(T t) {
        internalListMap.add(t);
    }

    void addAllFromSubgroup(List<? extends T> c) {
        internalListMap.addAll(c);
    }

    public Set<String> getIdsSet() {
        return internalListMap.getIdsSet();
    }


    /**
     * Maps an index of the flattened list to a position in childNodes: the position of the direct
     * child (the item itself or the SubGroup holding it) at that index, or the end of childNodes.
     */
    private int getChildNodesIndex(int index) {
        // An index equal to the flattened size means appending, which maps to the end of
        // childNodes.
        if (index == internalListMap.size())
            return childNodes.size();
        Node node = internalListMap.get(index);
        // Example: childNodes [a, S, d] with S holding b and c gives flattened [a, b, c, d]; index
        // 2 finds c, climbs to S and returns 1. The climb needs each item's parent chain to reach
        // this group.
        while (node.getParent() != this)
            node = node.getParent();
        return childNodes.indexOf(node);
    }

    /**
     * The index is into the flattened list; in childNodes the item goes before the direct child
     * that holds the item now at that index.
     */
    @Override
    public void add(int index, T t) {
        if (t instanceof AbstractNode)
            ((AbstractNode)t).setParent(this);
        // Computed before the insert so the index still names the item that will follow t: with
        // the example above, add(3, x) finds d at childNodes 2, giving [a, S, x, d] and flattened
        // [a, b, c, x, d].
        int childIndex = getChildNodesIndex(index);
        internalListMap.add(index, t);
        childNodes.add(childIndex, t);
        broadcastChange(new NodeEvent(t, NodeEvent.NodeEventType.NODE_ADDED));
    }

    @Override
    public boolean add(T o) {
        if (o instanceof AbstractNode)
            ((AbstractNode)o).setParent(this);
        childNodes.add(o);
        boolean ret = internalListMap.add(o);
        broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_ADDED));
        return ret;
    }


    boolean addAllFromSubgroup(int index, Collection<? extends T> c) {
        return internalListMap.addAll(index, c);
    }


    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        for (T o : c) {
            if (o instanceof AbstractNode)
                ((AbstractNode)o).setParent(this);
        }
        // The childNodes position is evaluated before the flattened insert, so it still refers to
        // the item currently at index.
        childNodes.addAll(getChildNodesIndex(index),c);
        boolean ret = internalListMap.addAll(index, c);
        // Events go out only after both lists hold the whole collection.
        for (T o : c) {
            broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_ADDED));
        }
        return ret;
    }


    boolean addAllFromSubgroup(Collection<? extends T> c) {
        return internalListMap.addAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        for (T o : c) {
            if (o instanceof AbstractNode)
                ((AbstractNode)o).setParent(this);
        }
        childNodes.addAll(c);
        boolean ret = internalListMap.addAll(c);
        for (T o : c) {
            broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_ADDED));
        }
        return ret;
    }

    @Override
    public void addListMapListener(ListMapListener<T> listener) {
        internalListMap.addListMapListener(listener);
    }

    @Override
    public void clear() {
        internalListMap.clear();
        childNodes.clear();
    }

    @Override
    public boolean contains(Object o) {
        return internalListMap.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return internalListMap.containsAll(c);
    }

    @Override
    public boolean containsId(String id) {
        return internalListMap.containsId(id);
    }

    @Override
    public T get(int index) {
        return internalListMap.get(index);
    }

    @Override
    public T getById(String id) {
        return internalListMap.getById(id);
    }

    @Override
    public int indexOf(Object o) {
        return internalListMap.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return internalListMap.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return internalListMap.iterator();
    }

    @Override
   public int lastIndexOf(Object o) {
        return internalListMap.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return internalListMap.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return internalListMap.listIterator(index);
    }

    @Override
    public T remove(int index) {
        // Looked up before the flattened removal so the same object can be taken out of childNodes
        // and reported in the event.
        childNodes.remove(get(index));
        T ret = internalListMap.remove(index);
        broadcastChange(new NodeEvent(ret, NodeEvent.NodeEventType.NODE_REMOVED));
        return ret;
    }

    @Override
    public boolean remove(Object o) {
        childNodes.remove(o);
        boolean ret = internalListMap.remove(o);
        // The event is sent whenever o is a Node, whether or not it was present.
        if (o instanceof Node)
            broadcastChange(new NodeEvent((Node)o, NodeEvent.NodeEventType.NODE_REMOVED));
        return ret;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        childNodes.removeAll(c);
        boolean ret = internalListMap.removeAll(c);
        for (Object o : c) {
            if (o instanceof Node)
                broadcastChange(new NodeEvent((Node)o, NodeEvent.NodeEventType.NODE_REMOVED));
        }
        return ret;
    }

    @Override
    public boolean removeById(String id) {
        // Fetched first because after removal the id no longer resolves.
        T node = getById(id);
        childNodes.remove(node);
        boolean ret = internalListMap.removeById(id);
        broadcastChange(new NodeEvent(node, NodeEvent.NodeEventType.NODE_REMOVED));
        return ret;
    }

    @Override
    public void removeListMapListener(ListMapListener<T> listener) {
        internalListMap.removeListMapListener(listener);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public T set(int index, T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return internalListMap.size();
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return internalListMap.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return internalListMap.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return internalListMap.toArray(a);
    }

    @Override
    public T getFirst() {
        if (size()>0)
            return get(0);
        return null;
    }

    @Override
    public T getLast() {
        if (size()>0)
            return get(size()-1);
        return null;
    }

    /**
     * Returns the field itself, so changes made through it bypass childNodes, parents and
     * NodeEvents.
     */
    protected ListMap<T> getInternalListMap() {
        return internalListMap;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // Marked invalid before checking so a duplicate leaves the group invalid. Names are
        // compared across the flattened list, so an item inside a SubGroup clashes with a direct
        // item of the same name; names x, y, x throw at the second x.
        setValid(false);
        HashSet<String> nameSet = new HashSet<String>();
        for (Node node : this) {
            if (nameSet.contains(node.getName()))
                throw new InvalidNodeException(node, "Dois itens de '"+this.getName()+"' não podem ter o mesmo nome: '"+node.getName()+"'.");
            nameSet.add(node.getName());
        }
        setValid(true);
    }

    @Override
    public ListMapListener[] getListMapListeners() {
        return internalListMap.getListMapListeners();
    }
}
