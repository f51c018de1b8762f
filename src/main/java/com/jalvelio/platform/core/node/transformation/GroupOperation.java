/*
 * Lists the aggregation operations a grouping can apply, each constant holding a label looked up
 * from CoreBundle once when the enum is initialized. Every constant overrides toString to return
 * that label, so toString yields localized display text while name() still yields the constant
 * identifier; Measure offers all of them except EXISTS and builds its field names and persistence
 * names from this text.
 */
package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("GroupOperation")
public enum GroupOperation {

    COUNT {

        private final String text = CoreBundle.getString("GroupOperation.COUNT");

        public String toString() {
            return text;
        }
    },

    EXISTS {

        private final String text = CoreBundle.getString("GroupOperation.EXISTS");

        public String toString() {
            return text;
        }
    },

    SUM {

        private final String text = CoreBundle.getString("GroupOperation.SUM");



        public String toString() {
            return text;
        }
    },

    AVG {

        private final String text = CoreBundle.getString("GroupOperation.AVG");

        public String toString() {
            return text;
        }
    },

    MAX {

        private final String text = CoreBundle.getString("GroupOperation.MAX");

        public String toString() {
            return text;
        }
    },

    MIN {

        private final String text = CoreBundle.getString("GroupOperation.MIN");

        public String toString() {
            return text;
        }
    };
}
