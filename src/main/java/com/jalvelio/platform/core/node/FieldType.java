/*
 * The data types a Field can hold. Each constant overrides toString to return display text read
 * from CoreBundle, and BasicField lists all of the constants, in declaration order, as the choices
 * for its type property.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa o tipo de dado que um campo contém.
 */
@ClassId("FieldType")
public enum FieldType {

    STRING {
        // The text is read once when the constant is created, so toString returns the same bundle
        // text for the rest of the run; use name() when a stable identifier is needed.
        private final String text = CoreBundle.getString("FieldType.STRING");

        @Override
        public String toString() {
            return text;
        }
    }, DATE_TIME {
        private final String text = CoreBundle.getString("FieldType.DATE_TIME");

        @Override
        public String toString() {
            return text;
        }
    }, BOOLEAN {
        private final String text = CoreBundle.getString("FieldType.BOOLEAN");

        @Override
        public String toString() {
            return text;
        }
    }, SMALLINT {
        private final String text = CoreBundle.getString("FieldType.SMALLINT");

        @Override
        public String toString() {
            return text;
        }
    }, BIGINT {
        private final String text = CoreBundle.getString("FieldType.BIGINT");

        @Override
        public String toString() {
            return text;
        }
    }, NUMBER {
        private final String text = CoreBundle.getString("FieldType.NUMBER");

        @Override
        public String toString() {
            return text;
        }
    }, OBJECT {
        private final String text = CoreBundle.getString("FieldType.OBJECT");

        @Override
        public String toString() {
            return text;
        }
    }, UNDEFINED {
        private final String text = CoreBundle.getString("FieldType.UNDEFINED");

        @Override
        public String toString() {
            return text;
        }
    }
}
