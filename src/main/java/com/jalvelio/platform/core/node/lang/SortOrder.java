/*
 * SortOrder is an enum of ascending and descending order. Its toString returns the fixed labels
 * Ascendente and Descendente.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("SortOrder")
public enum SortOrder {

    ASCENDING {
        @Override
        public String toString() {
            return "Ascendente";
        }
    },
    DESCENDING {
        @Override
        public String toString() {
            return "Descendente";
        }
    }

}
