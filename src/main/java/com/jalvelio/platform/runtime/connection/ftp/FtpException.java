/*
 * Checked exception for FTP failures. The two-argument constructor keeps the underlying cause in
 * the stack trace.
 */
package com.jalvelio.platform.runtime.connection.ftp;

/**
 * Erro de conexão ou de transferência FTP.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
