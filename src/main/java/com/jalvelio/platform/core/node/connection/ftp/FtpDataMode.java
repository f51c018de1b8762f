/*
 * Lists the two FTP data transfer modes, PASSIVE and ACTIVE; each constant looks up its display
 * text from CoreBundle once when the enum loads, and toString returns that text.
 */
package com.jalvelio.platform.core.node.connection.ftp;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("FtpDataMode")
public enum FtpDataMode {

    PASSIVE {
        private final String text = CoreBundle.getString("FtpDataMode.PASSIVE");
        @Override
        public String toString() {
            return text;
        }
    },

    ACTIVE {
        private final String text = CoreBundle.getString("FtpDataMode.ACTIVE");
        @Override
        public String toString() {
            return text;
        }
    }
}
