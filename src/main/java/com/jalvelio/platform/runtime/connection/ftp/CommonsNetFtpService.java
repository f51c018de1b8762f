/*
 * Implements FtpService on one Apache Commons Net FTPClient per instance. connectAndLogin must run
 * first: it sets buffer size and timeouts, connects, logs in, then sets the data mode and file
 * type on that client. listFiles, downloadFile, uploadFile and deleteFile then reuse the same
 * session until disconnect. Each failure surfaces as an FtpException whose message comes from
 * RuntimeBundle; throwFtpException adds the server's last reply text as the cause. Downloads are
 * written to a '~' staging file and renamed into place only after a successful transfer.
 */
package com.jalvelio.platform.runtime.connection.ftp;

import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class CommonsNetFtpService extends AbstractFtpService implements FtpService {

    private static final Logger logger = Logger.getLogger(CommonsNetFtpService.class
            .getName());

    /**
     * Appended to the absolute local path to name the staging file, so /data/in.csv is first
     * written as /data/in.csv~.
     */
    private static final char TEMPORARY_FILE_SUFFIX = '~';
    /**
     * 1024 * 1024 = 1048576 bytes, applied to the client at the start of every connectAndLogin.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Created once in the constructor and shared by every method, so a later connectAndLogin after
     * disconnect reuses the same client object.
     */
    private final FTPClient ftpClient;

    public CommonsNetFtpService(FtpServiceOptions options) {

        super(options);
        ftpClient = new FTPClient();
    }

    @Override
    public void connectAndLogin(String host, String userName, String password, int port)
            throws FtpException {

        try {
            boolean success = false;
            // The options give the timeout in seconds; for example 30 becomes 30000 ms, used for
            // the connect, data and socket timeouts below.
            int timeoutMillis = getOptions().getTimeout() * 1000;
            ftpClient.setBufferSize(BUFFER_SIZE);
            // Set timeout
            ftpClient.setConnectTimeout(timeoutMillis);
            ftpClient.setDataTimeout(timeoutMillis);
            // Connect to the FTP server
            ftpClient.connect(host, port);
            // The code read straight after connect is the server's greeting; login is attempted
            // only when it is a 2xx positive completion.
            int reply = ftpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                // Set timeout
                ftpClient.setSoTimeout(timeoutMillis);
                // There is a server listening, try to login.
                success = ftpClient.login(userName, password);
            }
            // Reached both when the greeting was not positive and when login returned false; the
            // socket is closed before throwing, so isConnected reports false afterwards.
            if (!success) {
                ftpClient.disconnect();
                throwFtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_CONNECTING_TO_FTP_SERVER"));
            }

            // Set passive/active mode.
            switch (getOptions().getDataMode()) {
                case ACTIVE:
                    setActiveMode();
                    break;
                case PASSIVE:
                    setPassiveMode();
                    break;
                // Covers any DataMode value other than ACTIVE and PASSIVE; the client has already
                // logged in at this point.
                default:
                    throw new FtpException("Unsupported DataMode in options: "
                            + getOptions().getDataMode());
            }

            // Set file transfer type.
            switch (getOptions().getFileType()) {
                // setFileType sends a TYPE command to the server, which is why it runs only after
                // a successful login.
                case ASCII:
                    setAscii();
                    break;
                case BINARY:
                    setBinary();
                    break;
                default:
                    throw new FtpException("Unsupported FileType in options: "
                            + getOptions().getFileType());
            }
        } catch (FtpException ex) {
            // Passed through unchanged so the specific messages built above are not replaced by
            // the generic message of the last catch.
            throw ex;
        } catch (UnknownHostException ex) {
            // Raised by connect when the host name cannot be resolved.
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_UNKNOWN_HOST"), ex);
        } catch (Exception ex) {
            // Any other failure from connect, login or the mode setup, such as an I/O error or
            // timeout, with the original exception kept as the cause.
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_CONNECTING_TO_FTP_SERVER_2"),
                    ex);
        }
    }

    private void setPassiveMode()
            throws FtpException {

        try {
            // This only changes client-side state; the mode takes effect on each later data
            // transfer.
            ftpClient.enterLocalPassiveMode();
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_SETTING_PASSIVE_MODE"));
        }
    }

    private void setActiveMode()
            throws FtpException {

        try {
            ftpClient.enterLocalActiveMode();
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_SETTING_ACTIVE_MODE"));
        }
    }

    private void setAscii()
            throws FtpException {

        try {
            // setFileType returns false when the server rejects the TYPE command; that
            // FtpException is rethrown as is by the next catch.
            if (!ftpClient.setFileType(FTP.ASCII_FILE_TYPE))
                throw new FtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_SETTING_ASCII_MODE"));
        } catch (FtpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_SETTING_ASCII_MODE"), ex);
        }
    }

    private void setBinary()
            throws FtpException {

        try {
            if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE))
                throw new FtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_SETTING_BINARY_MODE"));
        } catch (FtpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_SETTING_BINARY_MODE"), ex);
        }
    }

    @Override
    public FtpFile[] listFiles(String pathPattern)
            throws FtpException {

        try {
            int lastPathSeparator = pathPattern.lastIndexOf("/");
            String ftpDirectory = pathPattern.substring(0, lastPathSeparator + 1);
            // The whole pattern, wildcard included, is sent to the server, which does the
            // matching.
            FTPFile[] ftpFiles = ftpClient.listFiles(pathPattern);
            // Returns null rather than an empty array when nothing matches.
            if ((ftpFiles == null) || (ftpFiles.length <= 0))
                return null;
            FtpFile[] resultFtpFiles = new FtpFile[ftpFiles.length];
            for (int i = 0; i < ftpFiles.length; i++) {
                String fileName = ftpFiles[i].getName();
                // A returned name may carry a path. Only the segment after the last '/' is kept,
                // e.g. "in/a.csv" becomes "a.csv", so FtpFile does not repeat the directory.
                lastPathSeparator = fileName.lastIndexOf('/');
                if (lastPathSeparator >= 0)
                    fileName = fileName.substring(lastPathSeparator + 1);
                resultFtpFiles[i] = new FtpFile(ftpDirectory, fileName);
            }
            return resultFtpFiles;
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_LISTING_FILES"), ex);
        }
    }

    @Override
    public void downloadFile(FtpFile ftpFile, File localFilePath)
            throws FtpException {

        try {
            // The existing target is deleted before the transfer starts, so it is gone even if the
            // download then fails.
            if (localFilePath.exists()) {
                if (!localFilePath.delete())
                    throw new RuntimeException("Unable to delete existent local file '"
                            + localFilePath.getAbsolutePath() + "'.");
            }

            // Writing to a separate staging file keeps a partly transferred file from ever
            // appearing under the final name.
            String tempLocalFilePath = localFilePath.getAbsolutePath() + TEMPORARY_FILE_SUFFIX;
            File tempLocalFile = new File(tempLocalFilePath);
            if (tempLocalFile.exists()) {
                if (!tempLocalFile.delete())
                    throw new RuntimeException("Unable to delete existent temp local file '"
                            + tempLocalFile.getAbsolutePath() + "'.");
            }

            FileOutputStream out = new FileOutputStream(tempLocalFilePath);
            // retrieveFile returns false on a negative server reply. The stream is closed right
            // after, before any rename or delete touches the staging file.
            boolean result = ftpClient.retrieveFile(ftpFile.getFilePath(), out);
            out.close();

            if (result) {
                // The staging file is published under the final name only when the transfer
                // succeeded.
                if (!tempLocalFile.renameTo(localFilePath))
                    throw new RuntimeException("Unable to rename temp file to file '"
                            + localFilePath.getAbsolutePath() + "'.");
            } else {
                // The FtpException raised here is caught by the catch below and wrapped again with
                // the same message, so the server reply ends up one level deeper in the cause
                // chain.
                tempLocalFile.delete();
                throwFtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_DOWNLOADING_FILE"));
            }
        } catch (Exception ex) {
            // Also wraps the RuntimeExceptions thrown above for delete or rename failures.
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_DOWNLOADING_FILE"), ex);
        }
    }

    @Override
    public void deleteFile(FtpFile ftpFile)
            throws FtpException {

        try {
            // deleteFile returns false when the server refuses the deletion; throwFtpException
            // attaches the reply text.
            if (!ftpClient.deleteFile(ftpFile.getFilePath()))
                throwFtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_REMOVING_FILE"));
        } catch (FtpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_REMOVING_FILE"), ex);
        }
    }

    @Override
    public void uploadFile(File localFile, String destinationPath)
            throws FtpException {

        FileInputStream in = null;
        try {
            in = new FileInputStream(localFile);
            // storeFile returns false when the server rejects the upload, and that becomes an
            // FtpException carrying the reply text.
            if (!ftpClient.storeFile(destinationPath, in))
                throwFtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_UPLOADING_FILE"));
        } catch (FtpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsNetFtpService.MESSAGE_ERROR_UPLOADING_FILE"), ex);
        } finally {
            // Closed in finally so the local file handle is released on every path; a close error
            // is only logged, so it cannot replace the exception being thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Error closing FileInputStream.", ex);
                }
            }
        }
    }

    @Override
    public void disconnect()
            throws FtpException {

        // Calling disconnect without an open connection does nothing.
        if (ftpClient.isConnected()) {
            try {
                ftpClient.disconnect();
            } catch (Exception ex) {
                throw new FtpException(RuntimeBundle
                        .getString("CommonsNetFtpService.MESSAGE_ERROR_DISCONNECTING"), ex);
            }
        }
    }

    @Override
    public boolean isConnected() {

        // Reflects the client's socket state, which setOptions in the base class checks before
        // replacing options.
        return ftpClient.isConnected();
    }

    /**
     * Always throws. getReplyString holds the server's last reply, for example a refusal, and is
     * wrapped in a plain Exception as the cause when present.
     */
    private void throwFtpException(String message)
            throws FtpException {

        String replyString = ftpClient.getReplyString();
        if (replyString != null)
            throw new FtpException(message, new Exception(replyString));
        else
            throw new FtpException(message);
    }
}
