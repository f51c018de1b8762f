/*
 * Tags the two links into a join step as primary or secondary input; each constant's toString
 * returns text read once from the core resource bundle.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Qualify the inputs of the {@link DataJoin} step
 */
@ClassId("DataJoinInputQualifier")
public enum DataJoinInputQualifier {

    PRIMARY {
        private final String text = CoreBundle.getString("DataJoinInputQualifier.PRIMARY");
        @Override
        public String toString() {
            return text;
        }
    },

    SECONDARY {
        private final String text = CoreBundle.getString("DataJoinInputQualifier.SECONDARY");
        @Override
        public String toString() {
            return text;
        }
    }

}
