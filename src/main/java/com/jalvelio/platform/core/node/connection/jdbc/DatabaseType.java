/*
 * Lists the database kinds a connection node can target. Each constant carries a display text
 * looked up in CoreBundle under "DatabaseType." followed by the constant name. The connection
 * classes switch on these constants to pick default ports, to decide which kinds an external or
 * internal connection offers, and to decide read-only status, while toString supplies the label
 * for display.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("DatabaseType")
public enum DatabaseType {
    DERBY {
        // Fetched once per constant when the enum is initialized and held in a final field, so
        // toString always returns that first lookup while name() still gives the constant
        // identifier.
        private final String text = CoreBundle.getString("DatabaseType.DERBY");

        @Override
        public String toString() {
            return this.text;
        }
    },
    /**
     * Only internal connections offer this type, and isEmbedded is true there only for it; the
     * external list of types leaves it out.
     */
    DERBY_EMBEDDED {
        private final String text = CoreBundle.getString("DatabaseType.DERBY_EMBEDDED");

        @Override
        public String toString() {
            return this.text;
        }
    },
    MYSQL {
        private final String text = CoreBundle.getString("DatabaseType.MYSQL");

        @Override
        public String toString() {
            return this.text;
        }
    },
    ORACLE {
        private final String text = CoreBundle.getString("DatabaseType.ORACLE");

        @Override
        public String toString() {
            return this.text;
        }
    },
    POSTGRESQL {
        private final String text = CoreBundle.getString("DatabaseType.POSTGRESQL");

        @Override
        public String toString() {
            return this.text;
        }
    },
    SQL_SERVER {
        private final String text = CoreBundle.getString("DatabaseType.SQL_SERVER");

        @Override
        public String toString() {
            return this.text;
        }
    },
    JTDS {
        private final String text = CoreBundle.getString("DatabaseType.JTDS");

        @Override
        public String toString() {
            return this.text;
        }
    },
    TERADATA {
        private final String text = CoreBundle.getString("DatabaseType.TERADATA");

        @Override
        public String toString() {
            return this.text;
        }
    },
    AMAZON_AURORA {
        private final String text = CoreBundle.getString("DatabaseType.AMAZON_AURORA");

        @Override
        public String toString() {
            return this.text;
        }
    },
    GOOGLE_CLOUD_SQL {
        private final String text = CoreBundle.getString("DatabaseType.GOOGLE_CLOUD_SQL");

        @Override
        public String toString() {
            return this.text;
        }
    },
    PIVOTAL_GREENPLUM {
        private final String text = CoreBundle.getString("DatabaseType.PIVOTAL_GREENPLUM");

        @Override
        public String toString() {
            return this.text;
        }
    }
}
