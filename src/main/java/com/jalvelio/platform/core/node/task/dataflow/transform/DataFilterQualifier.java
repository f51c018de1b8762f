/*
 * Holds the two qualifiers for a data filter's output connections, matching and non-matching rows.
 * Each constant reports a localized label through toString().
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("DataFilterQualifier")
public enum DataFilterQualifier {

    // Qualificação das conexões de saída do filtro de dados
    YES {
        // The label is looked up once per constant, when the enum initializes, and then reused on
        // every toString() call.
        private final String text = CoreBundle.getString("DataFilterQualifier.YES");

        @Override
        public String toString() {
            return text;
        }
    },
    NO {
        private final String text = CoreBundle.getString("DataFilterQualifier.NO");

        @Override
        public String toString() {
            return text;
        }
    };

}
