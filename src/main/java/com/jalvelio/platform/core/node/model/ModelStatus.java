/*
 * Two model states whose toString returns display text read from CoreBundle when each constant's
 * body is initialized, rather than the constant name.
 */
package com.jalvelio.platform.core.node.model;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ModelStatus")
public enum ModelStatus {

    ONLINE {

        private final String text = CoreBundle.getString("ModelStatus.ONLINE");

        @Override
        public String toString() {
            return text;
        }
        
    },
    MANUAL {
        private final String text = CoreBundle.getString("ModelStatus.MANUAL");

        @Override
        public String toString() {
            return text;
        }
    };

}
