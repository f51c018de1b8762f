/*
 * Lists the ASCII and BINARY file types; unlike the other FTP enums, their toString texts are
 * fixed literals, not bundle lookups.
 */
package com.jalvelio.platform.core.node.connection.ftp;

import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("FtpFileType")
public enum FtpFileType {

    ASCII {
        @Override
        public String toString() {
            return "ASCII";
        }
    },

    BINARY {
        @Override
        public String toString() {
            return "Binário";
        }
    };

}
