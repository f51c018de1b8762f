/*
 * Abstract base for connection nodes that answers case-insensitive reserved-keyword checks from a
 * fixed set of common SQL words and leaves name length, read-only and embedded status to
 * subclasses.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.AbstractDocumentedNode;
import com.jalvelio.platform.core.node.DocumentedNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class JdbcConnection extends AbstractDocumentedNode implements DocumentedNode {

    private static final Set<String> RESERVED_KEYWORDS = new HashSet<>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "UPDATE", "SET", "INSERT", "INTO", "CREATE", "VALUES", "DROP", "DELETE", "TABLE",
            "AND", "OR", "NOT", "IN", "ON", "AS", "IS", "EXISTS", "ORDER", "GROUP", "HAVING", "BY", "LIKE", "NULL"));

    public boolean isReservedKeyword(String word) {
        // Upper-cases the word first, so "select" and "Select" both match.
        return RESERVED_KEYWORDS.contains(word.toUpperCase());
    }

    public boolean isReservedFunction(String word) {
        // Returns false for every word at this level.
        return false;
    }

    public abstract int getMaxPersistenceNameLength();

    public abstract boolean isReadOnly();

    public abstract boolean isEmbedded();

}
