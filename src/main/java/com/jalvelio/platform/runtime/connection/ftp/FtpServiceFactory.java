/*
 * Picks the implementation by protocol: FTP goes to CommonsNetFtpService, and SFTP, FTPS and FTPES
 * go to CommonsVfsFtpService. Any other value returns null. The constructors validate the options.
 */
package com.jalvelio.platform.runtime.connection.ftp;

public class FtpServiceFactory {

    private FtpServiceFactory() {
    }

    public static FtpService createInstance(FtpServiceOptions options) {

        FtpService instance = null;
        switch (options.getProtocol()) {
            case FTP:
                instance = new CommonsNetFtpService(options);
                break;
            case SFTP:
            case FTPS:
            case FTPES:
                instance = new CommonsVfsFtpService(options);
                break;
            default:
                break;
        }
        return instance;
    }
}
