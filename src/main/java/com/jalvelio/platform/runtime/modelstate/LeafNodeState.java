/*
 * A node state with no children: addChild ignores its argument, the lookups report none, and
 * getChild throws for every index, including 0.
 */
package com.jalvelio.platform.runtime.modelstate;

public abstract class LeafNodeState extends NodeState implements StateItem {

    public StateItem getChild(int index) throws IndexOutOfBoundsException {
        throw new IndexOutOfBoundsException("Invalid index: " + index + " > 0");
    }

    public void addChild(StateItem child) {
    }

    public int getChildCount() {
        return 0;
    }

    public int indexOfChild(StateItem child) {
        return -1;
    }

    public boolean removeChild(StateItem child) {
        return false;
    }
}
