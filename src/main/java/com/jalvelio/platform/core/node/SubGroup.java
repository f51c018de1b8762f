/*
 * Defines a node that nests under a Group or another SubGroup and forwards its contents to the
 * owning Group. Its children live in a local list exposed through SubGroupNodeChildren. Each add
 * or remove is mirrored on the Group, with nested SubGroups flattened to their leaf nodes, so the
 * Group receives only non-SubGroup nodes. The Group is found lazily by walking up through parent
 * SubGroups and is cached once found.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.ArrayList;
import java.util.List;

public abstract class SubGroup<V extends Node> extends AbstractDocumentedNode implements DocumentedNode {

    /**
     * Cached owner; it stays null, and lookup is retried on each call, while no Group is reachable
     * from the parent chain.
     */
    private Group<V> group = null;
    private ListMap<Node> childNodes = new AbstractNode.ChildrenListMap<Node>();

    @Override
    protected NodeChildren newChildren() {
        return new SubGroupNodeChildren(this);
    }

    /**
     * Resolves recursively: a SubGroup parent defers to its own getGroup, a Group parent is the
     * answer, a null parent gives null and any other parent type is rejected.
     */
    private Group<V> getGroupFromParent(Node parent) {
        if (parent != null) {
            try {
                if (parent instanceof SubGroup) {
                    return ((SubGroup) parent).getGroup();
                }
                else if (parent instanceof Group) {
                    return (Group) parent;
                }
                else {
                    throw new IllegalArgumentException("Invalid parent type: " + parent.getClass().getName());
                }
            }
            catch (ClassCastException ex) {
                throw new IllegalArgumentException("Invalid parent type: " + parent.getClass().getName());
            }
        }
        else {
            return null;
        }
    }

    public abstract SubGroup addSubGroup(String name);

    List<V> getAllNonSubGroupChildren() {
        return getNonSubGroupChildrenFromNode((V) this);
    }

    /**
     * Depth-first flattening, e.g. children [a, S(b, c), d] yield [a, b, c, d]; SubGroup nodes
     * themselves are never included.
     */
    private List<V> getNonSubGroupChildrenFromNode(V node) {
        List<V> nonSubGroupChilds = new ArrayList<V>();
        for (int i = 0; i < node.getChildren().getCount(); i++) {
            V child = (V) node.getChildren().get(i);
            if (child instanceof SubGroup) {
                nonSubGroupChilds.addAll(getNonSubGroupChildrenFromNode(child));
            }
            else {
                nonSubGroupChilds.add(child);
            }
        }
        return nonSubGroupChilds;
    }

    public Group getGroup() {
        if (group == null) {
            group = getGroupFromParent(getParent());
        }
        return group;
    }

    protected class SubGroupNodeChildren extends AbstractNodeChildren implements NodeChildren {

        public SubGroupNodeChildren(SubGroup<V> node) {
            super(node);
        }

        /**
         * Updates the Group before the local list, and only when a Group is reachable; a child
         * added while detached from any Group is stored locally but not forwarded.
         */
        @Override
        protected void doAdd(Node child) {
            if (getGroup() != null) {
                if (child instanceof SubGroup) {
                    getGroup().addAllFromSubgroup(getNonSubGroupChildrenFromNode((V) child));
                }
                else {
                    getGroup().addFromSubgroup(child);
                }
            }
            childNodes.add(child);
        }

        @Override
        protected boolean doRemove(Node child) {
            if (getGroup() != null) {
                if (child instanceof SubGroup) {
                    getGroup().removeAll(getNonSubGroupChildrenFromNode((V) child));
                }
                else {
                    getGroup().remove(child);
                }
            }
            return childNodes.remove(child);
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
            // With 3 children, index 1 is movable and index 2 (the last) is not; an absent child
            // has index -1 and is also rejected.
            int index = indexOf(child);
            return index >= 0 && index < getCount() - 1;
        }

        @Override
        public boolean isMoveableUp(Node child) {
            return indexOf(child) > 0;
        }

        @Override
        public boolean isRemoveable(Node child) {
            return true;
        }

        /**
         * Swaps the child with the next one and returns its new index, or -1 when it is last or
         * absent. Reordering changes only the local list, not the Group.
         */
        @Override
        public int moveDown(Node child) {
            if (isMoveableDown(child)) {
                int index = indexOf(child);
                ListMaps.swap(childNodes, index, index + 1);
                return index + 1;
            }
            else {
                return -1;
            }
        }

        @Override
        public int moveUp(Node child) {
            // Mirror of moveDown: swaps with the previous entry, so index 2 becomes 1, and the
            // first or an absent child gives -1.
            if (isMoveableUp(child)) {
                int index = indexOf(child);
                ListMaps.swap(childNodes, index - 1, index);
                return index - 1;
            }
            else {
                return -1;
            }
        }
    }
}
