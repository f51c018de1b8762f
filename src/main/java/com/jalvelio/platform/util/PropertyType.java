/*
 * Kinds of Property; for IDENTIFIABLE_REFERENCE, Property stores the referenced object's ID.
 */
package com.jalvelio.platform.util;

/**
 * Tipos para as propriedades.
 */
public enum PropertyType {
    TEXT,
    PASSWORD,
    PLAIN_LOWERCASE_TEXT,
    ENUMERATION,
    NUMBER,
    FLAG,
    IDENTIFIABLE_REFERENCE,
    FILE_PATH,
    DIRECTORY_PATH
}
