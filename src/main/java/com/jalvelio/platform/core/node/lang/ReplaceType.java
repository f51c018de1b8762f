/*
 * ReplaceType lists the ways ReplaceFunction can read its find text. Each constant's toString
 * returns a label that is looked up once from CoreBundle when the enum is initialized.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.resource.CoreBundle;

public enum ReplaceType {

    TEXT {
        // The label is read into a final field when the constant is created, so later changes to
        // the bundle are not reflected.
        private final String text = CoreBundle.getString("ReplaceType.TEXT");
        @Override
        public String toString() {
            return text;
        }
    },
    WILDCARD {
        private final String text = CoreBundle.getString("ReplaceType.WILDCARD");
        @Override
        public String toString() {
            return text;
        }
    },
    REGEX {
        private final String text = CoreBundle.getString("ReplaceType.REGEX");
        @Override
        public String toString() {
            return text;
        }
    }

}
