/*
 * Maps a node FieldType to the Java class that a table column should report for values of that
 * type.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.FieldType;

import java.util.Date;

public class NodeTableModelUtil {

    private NodeTableModelUtil() {
    }

    public static Class<?> getClassForFieldType(FieldType fieldType) {
        // fieldType must not be null, because switching on null throws. OBJECT maps to Long just
        // like BIGINT, and every type not listed falls back to String.
        switch (fieldType) {
            case BOOLEAN:
                return Boolean.class;
            case DATE_TIME:
                return Date.class;
            case NUMBER:
                return Double.class;
            case BIGINT:
                return Long.class;
            case OBJECT:
                return Long.class;
            case SMALLINT:
                return Short.class;
            default:
                return String.class;
        }
    }
}
