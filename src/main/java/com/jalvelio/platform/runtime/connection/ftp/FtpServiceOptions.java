package com.jalvelio.platform.runtime.connection.ftp;

import com.jalvelio.platform.core.node.connection.ftp.FtpDataMode;
import com.jalvelio.platform.core.node.connection.ftp.FtpFileType;
import com.jalvelio.platform.core.node.connection.ftp.FtpProtocol;

/**
 * Different options for the FTP connections.
 *
 */
public class FtpServiceOptions {

    // --------------------------------------------------------------------------------------------
    // Instance variables
    // --------------------------------------------------------------------------------------------

    private FtpProtocol protocol = FtpProtocol.FTP;
    /**
     * Defaults apply until a setter replaces them: passive data mode, a 20-second timeout and
     * binary transfers.
     */
    private FtpDataMode dataMode = FtpDataMode.PASSIVE;
    private int timeout = 20;
    private FtpFileType fileType = FtpFileType.BINARY;
    private boolean userDirRoot = false;

    // --------------------------------------------------------------------------------------------
    // Properties
    // --------------------------------------------------------------------------------------------

    /**
     * Gets the FTP protocol.
     *
     * @return the FTP protocol.
     */
    public FtpProtocol getProtocol() {
        return protocol;
    }

    /**
     * Sets the FTP protocol.
     *
     * @param protocol The FTP protocol, not null.
     *
     */
    public void setProtocol(FtpProtocol protocol) {
        // Setters reject null, so the getters never return null.
        if (protocol == null) {
            throw new IllegalArgumentException("The protocol cannot be null.");
        }
        this.protocol = protocol;
    }

    /**
     * Gets the FTP data mode.
     *
     * @return the FTP data mode.
     */
    public FtpDataMode getDataMode() {
        return dataMode;
    }

    /**
     * Sets the connection data mode.
     *
     * @param dataMode The data mode, not null.
     *
     */
    public void setDataMode(FtpDataMode dataMode) {
        if (dataMode == null) {
            throw new IllegalArgumentException("The dataMode cannot be null.");
        }
        this.dataMode = dataMode;
    }

    /**
     * Gets the FTP socket timeout, in seconds.
     *
     * @return the FTP socket timeout, in seconds.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the FTP socket timeout, in seconds.
     *
     * @param timeout The timeout, must be >= 0.
     *
     */
    public void setTimeout(int timeout) {
        // Zero is accepted; only negative values are rejected.
        if (timeout < 0) {
            throw new IllegalArgumentException("The timeout must be >= 0.");
        }
        this.timeout = timeout;
    }

    /**
     * Gets the FTP file type.
     *
     * @return the FTP file type.
     */
    public FtpFileType getFileType() {
        return fileType;
    }

    /**
     * Sets the FTP file type.
     *
     * @param fileType The file type, not null.
     *
     */
    public void setFileType(FtpFileType fileType) {
        if (fileType == null) {
            throw new IllegalArgumentException("The fileType cannot be null.");
        }
        this.fileType = fileType;
    }

    /**
     * Whether the user home directory should be the root.
     *
     * @return whether the user home directory should be the root.
     */
    public boolean isUserDirRoot() {
        return userDirRoot;
    }

    /**
     * Sets whether the user home directory should be the root.
     *
     * @param userDirRoot Whether the user home directory should be the root.
     *
     */
    public void setUserDirRoot(boolean userDirRoot) {
        this.userDirRoot = userDirRoot;
    }

    // --------------------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------------------

    /**
     * Validates that the protocol and file type are compatible.
     *
     * @throws IllegalStateException If the protocol and file type are not compatible.
     */
    public void validate() {

        // File types are only supported in FTP, cannot be changed in the other protocols
        if (protocol != FtpProtocol.FTP && fileType == FtpFileType.ASCII) {
            throw new IllegalStateException("The protocol '" + protocol.toString() + "' does not support the file type '" + FtpFileType.ASCII
                    + "'.");
        }
    }
}
