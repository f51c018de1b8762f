/*
 * Holds one random UUID string, fixed at construction, so repeated toString calls on an instance
 * return the same 36-character value.
 */
package com.jalvelio.platform.util;

import java.util.UUID;

/**
 * Identificador único aleatório, em hexadecimal minúsculo no formato
 * "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx". Os primeiros 8 e os últimos 6 caracteres podem
 * compor nomes SQL.
 */
public class RandomGuid {

    private final String value;

    public RandomGuid() {
        // UUID.randomUUID builds a version 4 UUID from a strong random generator, so two instances
        // practically never collide.
        value = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return value;
    }
}
