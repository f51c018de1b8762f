package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Children live in several ListMaps, one per ClassEntry. Their order of registration forms one
 * combined index space. Moves happen inside a single ListMap, never across entries.
 */
class ListMapNodeChildren extends AbstractNodeChildren implements NodeChildren {

    /**
     * Internal class that holds a child node object.
     * There are 2 types of child node: Singleton and Array.
     * The container field of a Singleton node is a 'Node', while the
     * container field of an array node is a ListMap<Node>
     */
    private class ClassEntry {
        private final Class nodeClass;
        private final ListMap<Node> listMap;
        /**
         * A singleton entry holds at most one node in listMap, mirrored in childNodeField on the
         * owning node.
         */
        private final boolean singleton;
        private final Field childNodeField;

        /**
         * Constructs a Singleton node class entry
         * @param nodeClass
         * @param listMap
         * @param childNodeField
         */
        public ClassEntry(Class nodeClass, ListMap listMap, Field childNodeField) {
            this.nodeClass = nodeClass;
            this.listMap = listMap;
            this.singleton = true;
            this.childNodeField = childNodeField;
        }

        /**
         * Constructs an array node class entry
         * @param nodeClass
         * @param listMap
         */
        public ClassEntry(Class nodeClass, ListMap listMap) {
            this.nodeClass = nodeClass;
            this.listMap = listMap;
            this.singleton = false;
            this.childNodeField = null;
        }

    }

    /**
     * List of class entries
     */
    private final List<ClassEntry> classEntries = new ArrayList<ClassEntry>();

    /**
     * Flag to indicate if the children are movable
     */
    private boolean childrenMovable = true;

    /**
     * Flag to indicate if the children are removeable
     */
    private boolean childrenRemovable = true;

    /**
     * Creates a new empty ListMapNodeChildren for the given node
     * @param node
     */
    public ListMapNodeChildren(AbstractNode node) {
        super(node);
    }

    /**
     * Tells if the given child is moveable down
     * @param child
     * @return
     */
    @Override
    public boolean isMoveableDown(Node child) {
        if (childrenMovable) {
            for (ClassEntry classEntry : classEntries) {
                if (classEntry.listMap.contains(child)) {
                    return canMoveChildDown(classEntry.listMap, child);
                }
            }
        }
        return false;
    }

    /**
     * Tells if the given child is moveable up
     * @param child
     * @return
     */
    @Override
    public boolean isMoveableUp(Node child) {
        if (childrenMovable) {
            for (ClassEntry classEntry : classEntries) {
                if (classEntry.listMap.contains(child)) {
                    return canMoveChildUp(classEntry.listMap, child);
                }
            }
        }
        return false;
    }

    /**
     * Moves the given child down and returns the new index if successful
     * @param child
     * @return
     */
    @Override
    public int moveDown(Node child) {
        // Does not consult childrenMovable, unlike isMoveableDown. Only the first entry containing
        // the child is used.
        for (ClassEntry classEntry : classEntries) {
            if (classEntry.listMap.contains(child)) {
                return moveChildDown(classEntry.listMap, child);
            }
        }
        return -1;
    }

    /**
     * Moves the given child up and returns the new index if successful
     * @param child
     * @return
     */
    @Override
    public int moveUp(Node child) {
        for (ClassEntry classEntry : classEntries) {
            if (classEntry.listMap.contains(child)) {
                return moveChildUp(classEntry.listMap, child);
            }
        }
        return -1;
    }

    /**
     * Returns the given child's index or -1 if not found
     * @param child
     * @return
     */
    @Override
    public final int indexOf(Node child) {
        // Example: entries of sizes 2 and 3. The second entry's element at index 1 has combined
        // index 2 + 1 = 3.
        int index = 0;
        for (ClassEntry classEntry : classEntries) {
            if (classEntry.listMap.contains(child))
                return classEntry.listMap.indexOf(child) + index;
            index += classEntry.listMap.size();
        }
        return -1;
    }

    /**
     * Returns children count
     * @return
     */
    @Override
    public final int getCount() {
        int count = 0;
        for (ClassEntry classEntry : classEntries) {
            count += classEntry.listMap.size();
        }
        return count;
    }

    /**
     * Gets the child at the given index or throws an exception
     * if the index is invalid
     * @param index
     * @return
     * @throws IndexOutOfBoundsException
     */
    @Override
    public final Node get(int index) throws IndexOutOfBoundsException {
        // Example: entries of sizes 2 and 3, index 4. The first entry is skipped, leaving
        // relativeIndex 4 - 2 = 2, so element 2 of the second entry is returned.
        int relativeIndex = index;
        for (ClassEntry classEntry : classEntries) {
            if (relativeIndex < classEntry.listMap.size())
                return classEntry.listMap.get(relativeIndex);
            relativeIndex -= classEntry.listMap.size();
        }
        throw new IndexOutOfBoundsException("Invlid index: "+index+" > "+getCount());
    }

    /**
     * Checks if can move the given child down in the given childrenListMap
     * @param children
     * @param childToMove
     * @return
     */
    private boolean canMoveChildDown(ListMap<? extends Node> children, Node childToMove) {
        // False when the child is absent or already last.
        int index = children.indexOf(childToMove);
        if (index == -1)
            return false;
        if (index < children.size() - 1)
            return true;
        else
            return false;
    }

    /**
     * Checks if can move the given child up in the given childrenListMap
     * @param children
     * @param childToMove
     * @return
     */
    private boolean canMoveChildUp(ListMap<? extends Node> children, Node childToMove) {
        int index = children.indexOf(childToMove);
        if (index > 0)
            return true;
        else
            return false;
    }

    /**
     * Tries to move the given child down in the given childrenListMap
     * and returns the new index if successful or -1 if not.
     * To check if the child can be moved down, use the canMoveChildDown method.
     * @param children
     * @param childToMove
     * @return
     */
    private int moveChildDown(ListMap<? extends Node> children, Node childToMove) {
        if (canMoveChildDown(children, childToMove)) {
            int index = children.indexOf(childToMove);
            ListMaps.swap(children, index, index + 1);
            broadcastChildMoved(childToMove);
            // The returned index is relative to this entry's ListMap, not the combined index given
            // by indexOf.
            return index + 1;
        } else {
            return -1;
        }
    }

    /**
     * Tries to move the given child up in the given childrenListMap.
     * and returns the new index if successful or -1 if not.
     * To check if the child can be moved up, use the canMoveChildUp method.
     * @param children
     * @param childToMove
     * @return
     */
    private int moveChildUp(ListMap<? extends Node> children, Node childToMove) {
        if (canMoveChildUp(children, childToMove)) {
            int index = children.indexOf(childToMove);
            ListMaps.swap(children, index - 1, index);
            broadcastChildMoved(childToMove);
            return index - 1;
        } else {
            return -1;
        }
    }

    /**
     * ArrayListMap.set swaps items already in the list without events, so the move is broadcast
     * as the children of a Group broadcast theirs (ChildrenListMap.set): NODE_REMOVED, then
     * NODE_ADDED.
     * @param movedChild
     */
    private void broadcastChildMoved(Node movedChild) {
        ((AbstractNode) getNode()).broadcastChange(new NodeEvent(movedChild, NodeEvent.NodeEventType.NODE_REMOVED));
        ((AbstractNode) getNode()).broadcastChange(new NodeEvent(movedChild, NodeEvent.NodeEventType.NODE_ADDED));
    }

    /**
     * Tells if the give child is removeable
     * @param child
     * @return
     */
    @Override
    public boolean isRemoveable(Node child) {
        if (childrenRemovable) {
            for (ClassEntry classEntry : classEntries) {
                if (classEntry.listMap.contains(child)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Adds a new SingletonNode type child
     * @param childNodeField
     * @param listMap
     * @param nodeClass
     */
    public void addChildNode(Field childNodeField, ListMap<? extends Node> listMap, Class<? extends Node> nodeClass) {
        // Registration order decides both which entry wins in doAdd and where the entry sits in
        // the combined index.
        classEntries.add((new ClassEntry(nodeClass, (ListMap<Node>) listMap, childNodeField)));
    }

    /**
     * Adds a new ArrayNode type child listMap
     * @param children
     * @param nodeClass
     */
    public void addChildrenListMap(ListMap<? extends Node> children, Class<? extends Node> nodeClass) {
        classEntries.add((new ClassEntry(nodeClass, (ListMap<Node>) children)));
    }

    @Override
    protected void doAdd(Node child) {

        for (ClassEntry classEntry : classEntries) {
            if (classEntry.nodeClass.isAssignableFrom(child.getClass())) {
                if (!classEntry.singleton) {
                    classEntry.listMap.add(child);
                    break;
                } else {         
                    if (child instanceof TaggedNode) {
                        ChildNode childNodeAnnotation
                                = classEntry.childNodeField.getAnnotation(ChildNode.class);
                        if (!childNodeAnnotation.tag().equals(((TaggedNode)child).getTag()))
                            continue;
                    }
                    if (classEntry.listMap.isEmpty()) 
                        classEntry.listMap.add(child);
                    else
                        classEntry.listMap.set(0,child);
                    try {
                        classEntry.childNodeField.set(getNode(), child);
                    } catch (IllegalAccessException ex) {
                        throw new RuntimeException(ex);
                    }                    
                    break;
                }
            }
        }
    }

    @Override
    protected boolean doRemove(Node child) {
        for (ClassEntry classEntry : classEntries) {
            if (classEntry.nodeClass.isAssignableFrom(child.getClass())) {
                if (classEntry.singleton && child instanceof TaggedNode) {
                    ChildNode childNodeAnnotation
                            = classEntry.childNodeField.getAnnotation(ChildNode.class);
                    if (!childNodeAnnotation.tag().isEmpty() && !childNodeAnnotation.tag().equals(((TaggedNode)child).getTag()))
                        continue;
                }
                if (classEntry.listMap.contains(child)) {
                    if (classEntry.singleton) {
                        try {
                            classEntry.childNodeField.set(getNode(), null);
                        } catch (IllegalAccessException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                    return classEntry.listMap.remove(child);
                }
            }
        }      
        return false;
    }

}
