/*
 * Makes iteration and storing see keys in natural order. Both overrides copy the current contents
 * into a sorted structure on every call.
 */
package com.jalvelio.platform.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Properties que lista e grava as chaves em ordem alfabética. Desde o Java 9, store() percorre
 * entrySet(), por isso keys() e entrySet() são ordenados.
 */
public class SortedProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    public SortedProperties() {
        super();
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        // This is a snapshot built from a TreeSet copy, so later puts do not appear in it, and all
        // keys must be mutually comparable.
        return Collections.enumeration(new TreeSet<>(super.keySet()));
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // TreeMap needs comparable keys. A key that is not Comparable, or keys of mixed types,
        // make put throw ClassCastException. String keys "a" and "B" sort as B before a, since
        // uppercase letters come first.
        TreeMap<Object, Object> sorted = new TreeMap<>();
        for (Map.Entry<Object, Object> entry : super.entrySet()) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        // Unmodifiable, so callers cannot add or remove entries through the copy.
        return Collections.unmodifiableSet(sorted.entrySet());
    }
}
