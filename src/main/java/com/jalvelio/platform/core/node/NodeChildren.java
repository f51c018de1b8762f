package com.jalvelio.platform.core.node;

public interface NodeChildren {

    /**
     * Throws InvalidChildException when this parent cannot accept the child.
     */
    Node add(Node child) throws InvalidChildException;

    boolean isRemoveable(Node child);

    /**
     * Removes the given child if removeable
     * @param child the child to remove
     * @return true if the child was successfully removed
     */
    boolean remove(Node child);

    boolean isMoveableUp(Node child);

    boolean isMoveableDown(Node child);

    /**
     * moveUp and moveDown return the child's new index, or -1 when it cannot move.
     */
    int moveUp(Node child);

    int moveDown(Node child);

    /**
     * Returns the child at the given index or throws an exception
     * if the index is invalid
     * @param index
     * @return
     * @throws IndexOutOfBoundsException
     */
    Node get(int index) throws IndexOutOfBoundsException;




    int getCount();

    int indexOf(Node child);

    boolean isEmpty();


}
