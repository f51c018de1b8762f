/*
 * Checks that ArrayListMap identifies items by getId: inserting at index 0 an item whose id is
 * already present removes the old item, keeps the others, and makes getById return the new one.
 */
package com.jalvelio.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ArrayListMapTest {

    /**
     * Its id is fixed at construction, so two distinct instances can share an id.
     */
    private static class Item extends AbstractNoListenerIdentifiable {
        private final String id;

        Item(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    @Test
    void addAtIndexWithAKnownIdReplacesTheOldItemAndKeepsTheOthers() {
        Item a = new Item("a");
        Item b = new Item("b");
        Item c = new Item("c");
        ArrayListMap<Item> list = new ArrayListMap<>(List.of(a, b, c));
        Item newC = new Item("c");

        list.add(0, newC);

        // The expected order puts the new c first, followed by b and then a, with the old c gone.
        assertEquals(List.of(newC, b, a), list);
        assertEquals(newC, list.getById("c"));
    }

}
