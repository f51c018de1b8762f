/*
 * Lists the four supported connection protocols; each constant reads its display text from
 * CoreBundle once when the enum loads and returns it from toString.
 */
package com.jalvelio.platform.core.node.connection.ftp;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("FtpProtocol")
public enum FtpProtocol {

    FTP {
        private final String text = CoreBundle.getString("FtpProtocol.FTP");
        @Override
        public String toString() {
            return text;
        }
    },

    SFTP {
        private final String text = CoreBundle.getString("FtpProtocol.SFTP");
        @Override
        public String toString() {
            return text;
        }
    },

    FTPES {
        private final String text = CoreBundle.getString("FtpProtocol.FTPES");
        @Override
        public String toString() {
            return text;
        }
    },

    FTPS {
        private final String text = CoreBundle.getString("FtpProtocol.FTPS");
        @Override
        public String toString() {
            return text;
        }
    };

}
