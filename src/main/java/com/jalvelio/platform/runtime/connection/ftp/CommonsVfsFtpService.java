package com.jalvelio.platform.runtime.connection.ftp;

import com.jalvelio.platform.runtime.resource.RuntimeBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.vfs2.FileFilter;
import org.apache.commons.vfs2.FileFilterSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelectInfo;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.UserAuthenticator;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class CommonsVfsFtpService extends AbstractFtpService implements FtpService {

    /**
     * Tests only each candidate's base name against a commons-io wildcard pattern such as "*.csv",
     * where '*' and '?' are wildcards. The name is wrapped in a java.io.File only because
     * WildcardFileFilter accepts Files.
     */
    private static class MyFileFilter implements org.apache.commons.vfs2.FileFilter {

        private final WildcardFileFilter wildcardFileFilter;

        public MyFileFilter(String pattern) {

            wildcardFileFilter = new WildcardFileFilter(pattern);
        }

        @Override
        public boolean accept(FileSelectInfo fileInfo) {

            return wildcardFileFilter
                    .accept(new File(fileInfo.getFile().getName().getBaseName()));
        }
    }

    private static final Logger logger = Logger.getLogger(CommonsVfsFtpService.class
            .getName());

    private static final char TEMPORARY_FILE_SUFFIX = '~';

    /**
     * Created lazily on the first connect and kept across disconnects.
     */
    private StandardFileSystemManager fsManager;
    /**
     * Needed because the manager object outlives close; it is true only between init and the next
     * disconnect.
     */
    private boolean fsManagerInitialised;
    /**
     * Null before connect and after disconnect; isConnected treats a non-null, attached root as a
     * live connection.
     */
    private FileObject rootFileObject;

    public CommonsVfsFtpService(FtpServiceOptions options) {

        super(options);
    }

    @Override
    public void connectAndLogin(String host, String userName, String password, int port)
            throws FtpException {

        try {
            if (fsManager == null)
                fsManager = new StandardFileSystemManager();

            // A root from an earlier connect is closed and dropped, so calling connectAndLogin
            // twice replaces the previous connection.
            if (rootFileObject != null) {
                if (rootFileObject.isAttached())
                    rootFileObject.close();
                rootFileObject = null;
            }

            StringBuilder uri = new StringBuilder();
            FileSystemOptions fsOptions = new FileSystemOptions();
            // Seconds from the options converted to milliseconds, e.g. 20 becomes 20000.
            int timeoutValue = getOptions().getTimeout() * 1000;

            // Assuming no authentication domain
            UserAuthenticator auth = new StaticUserAuthenticator(null, userName, password);
            // Credentials travel in fsOptions and are never placed in the URI built below.
            DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(fsOptions, auth);

            FtpFileSystemConfigBuilder.getInstance().setSoTimeout(fsOptions, timeoutValue);

            switch (getOptions().getProtocol()) {
                case FTP:
                    uri.append("ftp://");
                    FtpFileSystemConfigBuilder.getInstance().setSoTimeout(fsOptions,
                            timeoutValue);
                    FtpFileSystemConfigBuilder.getInstance().setDataTimeout(fsOptions,
                            timeoutValue);
                    FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions,
                            getOptions().isUserDirRoot());
                    break;
                case SFTP:
                    uri.append("sftp://");
                    SftpFileSystemConfigBuilder.getInstance().setTimeout(fsOptions,
                            timeoutValue);
                    // With "yes", the server's host key must already be known locally, otherwise
                    // the SFTP session is refused.
                    SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(
                            fsOptions, "yes");
                    SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions,
                            getOptions().isUserDirRoot());
                    break;
                case FTPES:
                    uri.append("ftps://");
                    FtpsFileSystemConfigBuilder.getInstance().setFtpsType(fsOptions,
                            "explicit");
                    FtpsFileSystemConfigBuilder.getInstance().setDataTimeout(fsOptions,
                            timeoutValue);
                    FtpsFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions,
                            getOptions().isUserDirRoot());
                    break;
                case FTPS:
                    uri.append("ftps://");
                    FtpsFileSystemConfigBuilder.getInstance().setFtpsType(fsOptions,
                            "implicit");
                    FtpsFileSystemConfigBuilder.getInstance().setDataTimeout(fsOptions,
                            timeoutValue);
                    FtpsFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions,
                            getOptions().isUserDirRoot());
                    break;
                default:
                    // Throws an unchecked exception, which the last catch of this method wraps
                    // into an FtpException.
                    throwUnsupportedFtpProtocol();
            }

            uri.append(host).append(':').append(port).append('/');

            // The data mode only changes fsOptions, so it must be set before resolveFile uses
            // those options.
            switch (getOptions().getDataMode()) {
                case ACTIVE:
                    setActiveMode(fsOptions);
                    break;
                case PASSIVE:
                    setPassiveMode(fsOptions);
                    break;
                default:
                    throw new FtpException("Unsupported DataMode in options: "
                            + getOptions().getDataMode());
            }

            // init() runs when the manager is not initialised. disconnect closes the manager but
            // keeps the object, so it must be reinitialised before resolving.
            if (!fsManagerInitialised) {
                fsManager.init();
                fsManagerInitialised = true;
            }
            // Resolving the root with fsOptions is the step that contacts the server, so
            // connection and authentication errors surface from this call.
            rootFileObject = fsManager.resolveFile(uri.toString(), fsOptions);

            // A root that does not exist on the server counts as a failed connection.
            if (rootFileObject.getType() == FileType.IMAGINARY) {
                throw new FtpException("");
            }

            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, "ROOT dir is ''{0}''.", rootFileObject.getName());
        } catch (FtpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Every other exception, including authentication and timeout failures, is reported
            // under the unknown-host message, with the original kept as the cause.
            throw new FtpException(RuntimeBundle
                    .getString("CommonsVfsFtpService.MESSAGE_UNKNOWN_HOST"), ex);
        }
    }

    /**
     * SFTP has no active or passive data channel, so its case sets nothing. Both FTPS flavours
     * share the FTPS config builder.
     */
    private void setPassiveMode(FileSystemOptions fsOptions)
            throws FtpException {

        switch (getOptions().getProtocol()) {
            case FTP:
                FtpFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, true);
                break;
            case SFTP:
                break;
            case FTPES:
                FtpsFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, true);
                break;
            case FTPS:
                FtpsFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, true);
                break;
            default:
                throwUnsupportedFtpProtocol();
        }
    }

    private void setActiveMode(FileSystemOptions fsOptions)
            throws FtpException {

        switch (getOptions().getProtocol()) {
            case FTP:
                FtpFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, false);
                break;
            case SFTP:
                break;
            case FTPES:
                FtpsFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, false);
                break;
            case FTPS:
                FtpsFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, false);
                break;
            default:
                throwUnsupportedFtpProtocol();
        }
    }

    @Override
    public FtpFile[] listFiles(String pathPattern)
            throws FtpException {

        try {
            int lastPathSeparator = pathPattern.lastIndexOf("/");
            String ftpDirectory = pathPattern.substring(0, lastPathSeparator + 1);
            String pattern = pathPattern.substring(lastPathSeparator + 1);
            List<FtpFile> ftpFiles = new ArrayList<>();
            FileObject fileObjectDir = rootFileObject.resolveFile(ftpDirectory);
            try {
                // A path that is missing or names a plain file throws here, and the outer catch
                // turns that into an FtpException.
                if (fileObjectDir.getType() != FileType.FOLDER) {
                    throw new RuntimeException(RuntimeBundle.getString(
                            "CommonsVfsFtpService.MESSAGE_INVALID_DIRECTORY", ftpDirectory));
                }

                org.apache.commons.vfs2.FileFilter fileFilter = new MyFileFilter(pattern);
                FileSelector selector = new FileFilterSelector(fileFilter);
                // FileFilterSelector selects only the direct children of the folder, so subfolders
                // are not searched.
                FileObject[] findFiles = fileObjectDir.findFiles(selector);
                // A null result is only logged. Either way an empty array, never null, is returned
                // when nothing matches.
                if (findFiles != null) {
                    for (int i = 0; i < findFiles.length; i++) {
                        FileObject file = findFiles[i];
                        ftpFiles.add(new FtpFile(ftpDirectory, file.getName().getBaseName()));
                    }
                } else {
                    logger.log(Level.FINEST, RuntimeBundle.getString(
                            "CommonsVfsFtpService.MESSAGE_PATTERN_NOT_FOUND", pathPattern));
                }
            } finally {
                // Only the directory object is closed here, even on failure; the root and its
                // connection stay open.
                fileObjectDir.close();
            }

            FtpFile[] result = new FtpFile[ftpFiles.size()];
            ftpFiles.toArray(result);
            return result;
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsVfsFtpService.MESSAGE_ERROR_LISTING_FILES"), ex);
        }
    }

    @Override
    public void downloadFile(FtpFile ftpFile, File localFile)
            throws FtpException {

        try {
            if (localFile.exists()) {
                if (!localFile.delete())
                    throw new RuntimeException("Unable to delete existent local file '"
                            + localFile.getAbsolutePath() + "'.");
            }

            String tempLocalFilePath = localFile.getAbsolutePath() + TEMPORARY_FILE_SUFFIX;
            File tempLocalFile = new File(tempLocalFilePath);
            if (tempLocalFile.exists()) {
                if (!tempLocalFile.delete())
                    throw new RuntimeException("Unable to delete existent temp local file '"
                            + tempLocalFile.getAbsolutePath() + "'.");
            }

            FileObject remoteFileObject = null;
            FileObject localTempFileObject = null;
            try {
                // The remote path is resolved through the root's file system rather than through
                // the root object itself.
                remoteFileObject = rootFileObject.getFileSystem().resolveFile(
                        ftpFile.getFilePath());
                // A plain absolute path resolves to a local file, which becomes the copy target.
                localTempFileObject = fsManager.resolveFile(tempLocalFilePath);
                // SELECT_SELF copies just the remote file itself into the staging file.
                localTempFileObject.copyFrom(remoteFileObject, Selectors.SELECT_SELF);
            } finally {
                // Both objects are closed before the rename, so the staging file is no longer held
                // open when it is moved.
                if (remoteFileObject != null)
                    remoteFileObject.close();

                if (localTempFileObject != null)
                    localTempFileObject.close();
            }

            // The final name appears only after the whole copy finished without an exception.
            if (!tempLocalFile.renameTo(localFile))
                throw new RuntimeException("Unable to rename temp file to file '"
                        + localFile.getAbsolutePath() + "'.");
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsVfsFtpService.MESSAGE_ERROR_DOWNLOADING_FILE"), ex);
        }
    }

    @Override
    public void uploadFile(File localFile, String destinationPath)
            throws FtpException {

        try {
            FileObject remoteFileObject = null;
            FileObject localFileObject = null;
            try {
                // The destination is resolved relative to the root, while the local file is
                // resolved by its own path.
                remoteFileObject = rootFileObject.resolveFile(destinationPath);
                localFileObject = fsManager.resolveFile(localFile.getPath());
                remoteFileObject.copyFrom(localFileObject, Selectors.SELECT_SELF);
            } finally {
                if (remoteFileObject != null)
                    remoteFileObject.close();
                if (localFileObject != null)
                    localFileObject.close();
            }
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsVfsFtpService.MESSAGE_ERROR_UPLOADING_FILE"), ex);
        }
    }

    @Override
    public void deleteFile(FtpFile ftpFile)
            throws FtpException {

        try {
            FileObject fo = rootFileObject.resolveFile(ftpFile.getFilePath());
            try {
                // delete returns false when nothing was deleted, for example when the file did not
                // exist.
                if (!fo.delete())
                    throw new RuntimeException(RuntimeBundle.getString(
                            "CommonsVfsFtpService.MESSAGE_ERROR_REMOVING_FILE",
                            ftpFile.getFilePath()));
            } finally {
                fo.close();
            }
        } catch (Exception ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsVfsFtpService.MESSAGE_ERROR_REMOVING_FILE2"), ex);
        }
    }

    @Override
    public void disconnect()
            throws FtpException {

        try {
            if (isConnected()) {
                rootFileObject.close();
                rootFileObject = null;
            }
            if (fsManager != null) {
                // Closing the manager also closes the file systems it opened. Resetting the flag
                // makes the next connectAndLogin call init again on the same manager object.
                fsManager.close();
                fsManagerInitialised = false;
            }
        } catch (FileSystemException ex) {
            throw new FtpException(RuntimeBundle
                    .getString("CommonsVfsFtpService.MESSAGE_ERROR_CLOSING_CONNECTION"), ex);
        }
    }

    @Override
    public boolean isConnected() {

        // Connected means a root has been resolved and is still attached; this is false before the
        // first connect and after disconnect.
        if (rootFileObject != null)
            return rootFileObject.isAttached();
        return false;
    }

    /**
     * The unchecked exception is wrapped into an FtpException by the catch blocks of
     * connectAndLogin, which all callers of this method run within.
     */
    private void throwUnsupportedFtpProtocol() {

        throw new RuntimeException("Unsupported FTP protocol: " + getOptions().getProtocol());
    }
}
