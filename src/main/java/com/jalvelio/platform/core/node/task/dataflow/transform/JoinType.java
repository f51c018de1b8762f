package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Descreve os tipos de junção possíveis entre dois campos.
 */
@ClassId("JoinType")
public enum JoinType {
    /** Junção de todos os registos do campo primário com os correspondientes do campo secundário. */
    ALL_PRIMARY {
        // Each constant loads its label from CoreBundle once, when the constant is created.
        // toString returns that label instead of the constant name.
        private final String text = CoreBundle.getString("JoinType.ALL_PRIMARY");

        @Override
        public String toString() { return text; }
    },

    /** Junção dos registros do campo primário que tiver correspondente no campo secundário. */
    JOINED_ONLY {
        private final String text = CoreBundle.getString("JoinType.JOINED_ONLY");

        @Override
        public String toString() { return text; }
    },

    /** Registros do campo primário que não tiverem correpondente no campo secundário. */
    NON_JOINED_ONLY {
        private final String text = CoreBundle.getString("JoinType.NON_JOINED_ONLY");

        @Override
        public String toString() { return text; }
    }
}
