/*
 * Contract implemented by CommonsNetFtpService and CommonsVfsFtpService. connectAndLogin opens a
 * session that listFiles, downloadFile, uploadFile and deleteFile use until disconnect.
 * AbstractFtpService rejects setOptions while connected, and operations report failures as
 * FtpException.
 */
package com.jalvelio.platform.runtime.connection.ftp;

import java.io.File;

public interface FtpService {

    public void setOptions(FtpServiceOptions options)
            throws IllegalStateException;

    public FtpServiceOptions getOptions();

    public void connectAndLogin(String host, String userName, String password, int port)
            throws FtpException;

    public FtpFile[] listFiles(String pathPattern)
            throws FtpException;

    public void downloadFile(FtpFile ftpFile, File localFilePath)
            throws FtpException;

    public void uploadFile(File localFile, String destinationPath)
            throws FtpException;

    public void deleteFile(FtpFile ftpFile)
            throws FtpException;

    public void disconnect()
            throws FtpException;

    public boolean isConnected();
}
