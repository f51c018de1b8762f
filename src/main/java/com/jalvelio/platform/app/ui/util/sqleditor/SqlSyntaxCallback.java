/*
 * Lets the SQL editor ask whether a word is a keyword or a function.
 */
package com.jalvelio.platform.app.ui.util.sqleditor;

/**
 * Informa ao editor de SQL quais palavras são reservadas.
 */
public interface SqlSyntaxCallback {

    boolean isReservedKeyword(String word);

    boolean isReservedFunction(String word);

}
