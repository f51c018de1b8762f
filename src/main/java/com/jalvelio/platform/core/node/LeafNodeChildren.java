/*
 * Children view for nodes that cannot have children: adding throws InvalidChildException, every
 * query reports an empty set, and removal and moves refuse by returning false or -1.
 */
package com.jalvelio.platform.core.node;

class LeafNodeChildren implements NodeChildren {

    @Override
    public Node add(Node child) throws InvalidChildException {
        throw new InvalidChildException("No children allowed.");
    }

    @Override
    public boolean isRemoveable(Node child) {
        return false;
    }

    @Override
    public boolean remove(Node child) {
        return false;
    }

    @Override
    public boolean isMoveableUp(Node child) {
        return false;
    }

    @Override
    public boolean isMoveableDown(Node child) {
        return false;
    }

    @Override
    public int moveUp(Node child) {
        return -1;
    }

    @Override
    public int moveDown(Node child) {
        return -1;
    }

    @Override
    public Node get(int index) throws IndexOutOfBoundsException {
        // Every index is out of range because the count is 0, so the message reports the index
        // against 0.
        throw new IndexOutOfBoundsException("Invalid index: "+index+" > 0");
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int indexOf(Node child) {
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

}
