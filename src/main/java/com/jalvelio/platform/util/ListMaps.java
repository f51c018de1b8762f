/*
 * Static factories and helpers for ListMap, built around the private UnmodifiableListMap view. The
 * view reads through to the wrapped ListMap for indexes, ids and listeners. Every change attempt
 * throws UnsupportedOperationException, either explicitly in removeById or through AbstractList's
 * defaults for add, set and remove. The empty and singleton factories wrap a new ArrayListMap that
 * nothing else holds, so their contents never change. unmodifiableListMap wraps the caller's list
 * and reflects its later changes.
 */
package com.jalvelio.platform.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Métodos estáticos para instâncias de {@link ListMap}, no estilo de {@link Collections}.
 */
public class ListMaps {

    /**
     * ListMap vazio e somente leitura.
     */
    @SuppressWarnings("rawtypes")
    public static final ListMap EMPTY_LIST_MAP = new UnmodifiableListMap<>(new ArrayListMap<>());

    private ListMaps() {
    }

    /**
     * Retorna um ListMap vazio e somente leitura.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Identifiable> ListMap<T> emptyListMap() {
        // One shared instance serves every element type. The unchecked cast holds because it
        // contains no items and rejects additions.
        return (ListMap<T>) EMPTY_LIST_MAP;
    }

    /**
     * Retorna um ListMap somente leitura contendo apenas o item informado.
     */
    public static <T extends Identifiable> ListMap<T> singletonListMap(T item) {
        // The item goes into a private one-slot list before wrapping, so no caller holds a
        // reference through which it could be changed. The item is passed to add without a null
        // check here.
        ListMap<T> listMap = new ArrayListMap<>(1);
        listMap.add(item);
        return new UnmodifiableListMap<>(listMap);
    }

    /**
     * Retorna uma visão somente leitura do ListMap. A visão acompanha as alterações do ListMap
     * original e é serializável.
     */
    public static <T extends Identifiable> ListMap<T> unmodifiableListMap(ListMap<? extends T> listMap) {
        return new UnmodifiableListMap<>(listMap);
    }

    /**
     * Troca de posição os itens dos índices informados.
     */
    public static void swap(ListMap<?> listMap, int i, int j) {
        // Collections.swap writes through set, so a view from this class throws
        // UnsupportedOperationException. Out-of-range indexes throw IndexOutOfBoundsException.
        Collections.swap(listMap, i, j);
    }

    /**
     * Verifica se as listas têm os mesmos itens na mesma ordem.
     */
    public static boolean areListsEqual(List<?> list1, List<?> list2) {
        // Two nulls count as equal and one null as different. Otherwise List.equals compares size
        // and each element in order, so [a, b] and [b, a] differ.
        return Objects.equals(list1, list2);
    }

    private static class UnmodifiableListMap<T extends Identifiable> extends AbstractList<T> implements ListMap<T>, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Declared with a wildcard so a ListMap of a subtype can be viewed as ListMap<T>. Reads
         * yield T, but nothing typed T can be passed back in, which is why the listener methods go
         * through a raw cast.
         */
        private final ListMap<? extends T> listMap;

        UnmodifiableListMap(ListMap<? extends T> listMap) {
            // Rejects null at creation, so a bad argument fails here rather than at the first
            // read.
            if (listMap == null) {
                throw new NullPointerException();
            }
            this.listMap = listMap;
        }

        @Override
        public T get(int index) {
            return listMap.get(index);
        }

        @Override
        public int size() {
            return listMap.size();
        }

        @Override
        public T getFirst() {
            return listMap.getFirst();
        }

        @Override
        public T getLast() {
            return listMap.getLast();
        }

        @Override
        public T getById(String id) {
            return listMap.getById(id);
        }

        @Override
        public boolean containsId(String id) {
            return listMap.containsId(id);
        }

        @Override
        public boolean removeById(String id) {
            // Id-based removal is refused explicitly, in line with the index-based mutators that
            // AbstractList already refuses.
            throw new UnsupportedOperationException();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void addListMapListener(ListMapListener<T> listener) {
            ((ListMap) listMap).addListMapListener(listener);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void removeListMapListener(ListMapListener<T> listener) {
            ((ListMap) listMap).removeListMapListener(listener);
        }

        @Override
        public ListMapListener[] getListMapListeners() {
            return listMap.getListMapListeners();
        }

        @Override
        public Set<String> getIdsSet() {
            // Wrapped so callers cannot alter the ids through this view either.
            return Collections.unmodifiableSet(listMap.getIdsSet());
        }
    }
}
