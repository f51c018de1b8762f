/*
 * Holds the FtpServiceOptions used by the FtpService implementations. The constructor validates
 * the options first. setOptions replaces them only while the subclass's isConnected reports false.
 */
package com.jalvelio.platform.runtime.connection.ftp;

public abstract class AbstractFtpService implements FtpService {

    private FtpServiceOptions options;

    public AbstractFtpService(FtpServiceOptions options) {

        options.validate();
        this.options = options;
    }

    public FtpServiceOptions getOptions() {

        return options;
    }

    public void setOptions(FtpServiceOptions options)
            throws IllegalStateException {

        if (isConnected())
            throw new IllegalStateException("The service is already connected.");
        this.options = options;
    }
}
