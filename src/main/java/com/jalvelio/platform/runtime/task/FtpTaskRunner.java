/*
 * Base for FTP task runners: builds an FtpService from the task's connection settings and file
 * type, then connects and logs in. Subclasses reach the service through getFtpService, which
 * returns null until initFtpConnection has run.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FtpTask;
import com.jalvelio.platform.runtime.connection.ftp.FtpException;
import com.jalvelio.platform.runtime.connection.ftp.FtpService;
import com.jalvelio.platform.runtime.connection.ftp.FtpServiceFactory;
import com.jalvelio.platform.runtime.connection.ftp.FtpServiceOptions;

import java.util.logging.Logger;

/**
 * Central class for all operations that involves FTP connection
 *
 */
public abstract class FtpTaskRunner<T extends FtpTask> extends TaskRunner<T> {
    private static final Logger logger = Logger.getLogger(FtpTaskRunner.class.getName());
    /**
     * Subclasses use this both as the combined error count that stops a run and as the number of
     * files whose progress is logged.
     */
    protected static final int MAX_ERROR_COUNT = 100;

    private FtpService ftpService;

    protected FtpService getFtpService() {
        return ftpService;
    }

    /**
     * Connects to the remote FTP server.
     *
     * @throws FtpException if the connection or login fails
     */
    protected void initFtpConnection() throws FtpException {
        FtpServiceOptions ftpOptions = new FtpServiceOptions();
        ftpOptions.setProtocol(getTask().getFtpConnection().getFtpProtocol());
        ftpOptions.setTimeout(getTask().getFtpConnection().getTimeout());
        ftpOptions.setDataMode(getTask().getFtpConnection().getDataMode());
        ftpOptions.setFileType(getTask().getFileType());
        // Each subclass decides this from whether its remote path starts with '/'.
        ftpOptions.setUserDirRoot(isUserDirRoot());
        // The field is set before connecting, so if connectAndLogin throws, a subclass's catch
        // block still sees the service and can check isConnected.
        ftpService = FtpServiceFactory.createInstance(ftpOptions);
        String text = "Conectando ao servidor '" + getTask().getFtpConnection().getHost() + ":" + getTask().getFtpConnection().getPort() + "' com o usuário '" + getTask().getFtpConnection().getUserName() + "'";
        getTaskInfo().setStatusText(text);
        getTaskInfo().addLog(text);
        ftpService.connectAndLogin(getTask().getFtpConnection().getHost(), getTask().getFtpConnection().getUserName(), getTask().getFtpConnection().getPassword(), getTask().getFtpConnection().getPort());
        text = "Conectado com sucesso.";
        getTaskInfo().setStatusText(text);
        getTaskInfo().addLog(text);
        text = "Modo de transferência de dados: " + getTask().getFtpConnection().getDataMode();
        getTaskInfo().addLog(text);
        text = "Tipo de arquivo: " + getTask().getFileType();
        getTaskInfo().addLog(text);
    }

    protected abstract boolean isUserDirRoot();

}
