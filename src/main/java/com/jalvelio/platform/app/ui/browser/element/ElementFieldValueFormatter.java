/*
 * Turns field values into display text and picks a Swing label alignment by field type: null
 * values show as "-", numeric types align right, booleans and objects are centered, and the rest
 * align left.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;

import javax.swing.JLabel;

public class ElementFieldValueFormatter {

    private ElementFieldValueFormatter() {
    }

    public static String getText(FieldType fieldType, Object value) {
        if (value != null) {
            return FieldUtil.toStringValue(fieldType, value);
        } else {
            return "-";
        }
    }

    /**
     * Same null rule, but the whole field is passed to ElementFieldUtil, not just its type.
     */
    public static String getText(ElementField field, Object value) {
        if (value != null) {
            return ElementFieldUtil.toStringValue(field, value);
        } else {
            return "-";
        }
    }

    public static int getHorizontalAlignament(ElementField field) {
        return getHorizontalAlignament(field.getFieldType());
    }

    public static int getHorizontalAlignament(FieldType fieldType) {
        // For example, SMALLINT gives JLabel.RIGHT and OBJECT gives JLabel.CENTER.
        switch (fieldType) {
            case BIGINT:
            case NUMBER:
            case SMALLINT:
                return JLabel.RIGHT;
            case BOOLEAN:
            case OBJECT:
                return JLabel.CENTER;
            default:
                return JLabel.LEFT;
        }
    }
}
