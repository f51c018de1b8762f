/*
 * Answers the SQL editor's word queries from two fixed sets, one of keywords and one of functions.
 * Each query uppercases the word before the lookup, so "select", "Select" and "SELECT" all match.
 */
package com.jalvelio.platform.app.ui.util.sqleditor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Palavras-chave e funções do SQL padrão, sem diferenciar maiúsculas de minúsculas.
 */
public class DefaultSqlSyntaxCallback implements SqlSyntaxCallback {

    /**
     * Entries are held in uppercase only, so a new entry written in lowercase would never match. A
     * word found in neither set stays plain text in the editor.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
        "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE", "CREATE", "CROSS", "DELETE",
        "DESC", "DISTINCT", "DROP", "ELSE", "END", "EXISTS", "FALSE", "FROM", "FULL", "GROUP", "HAVING",
        "IN", "INDEX", "INNER", "INSERT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NOT", "NULL",
        "ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET", "TABLE", "THEN", "TRUE", "UNION",
        "UPDATE", "VALUES", "VIEW", "WHEN", "WHERE", "WITH"));

    private static final Set<String> FUNCTIONS = new HashSet<>(Arrays.asList(
        "ABS", "AVG", "CAST", "COALESCE", "CONCAT", "COUNT", "CURRENT_DATE", "CURRENT_TIME",
        "CURRENT_TIMESTAMP", "EXTRACT", "LENGTH", "LOWER", "LTRIM", "MAX", "MIN", "MOD", "NULLIF",
        "ROUND", "RTRIM", "SUBSTRING", "SUM", "TRIM", "UPPER"));

    public DefaultSqlSyntaxCallback() {
    }

    @Override
    public boolean isReservedKeyword(String word) {
        // A null word throws NullPointerException here, because toUpperCase is called on it.
        return KEYWORDS.contains(word.toUpperCase());
    }

    @Override
    public boolean isReservedFunction(String word) {
        return FUNCTIONS.contains(word.toUpperCase());
    }

}
