/*
 * Formats field values for display: text comes from FieldUtil, a null value shows as "-", and
 * alignment depends on the field type.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;

import javax.swing.SwingConstants;

public class FieldValueFormatter {

    private FieldValueFormatter() {
    }

    public static String getText(FieldType fieldType, Object value) {
        if (value != null) {
            return FieldUtil.toStringValue(fieldType, value);
        } else {
            return "-";
        }
    }

    public static int getHorizontalAlignament(FieldType fieldType) {
        // Numeric types align right, BOOLEAN and OBJECT are centered, and every other type aligns
        // left. A null fieldType throws NullPointerException at the switch.
        switch (fieldType) {
            case NUMBER:
            case BIGINT:
            case SMALLINT:
                return SwingConstants.RIGHT;

            case BOOLEAN:
            case OBJECT:
                return SwingConstants.CENTER;

            default:
                return SwingConstants.LEFT;
        }
    }
}
