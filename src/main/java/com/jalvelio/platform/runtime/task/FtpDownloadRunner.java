/*
 * Downloads every remote file matching a date-expanded FTP path pattern into a local repository
 * directory, and can delete each successfully downloaded file from the server. executeTask
 * connects through the base class's initFtpConnection and lists the matching files. It then loops
 * over them with a cancel check and an error cap, counting download failures and server-delete
 * failures separately. After disconnecting, those counts and the configured minimum choose
 * SUCCESS, ERROR or CANCELED. Any exception escaping the main body triggers a best-effort
 * disconnect and is rethrown.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FtpDownload;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.runtime.connection.ftp.FtpFile;
import com.jalvelio.platform.util.DatePatternUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an FTP task
 *
 */
@CompanionClass(classId = "FtpDownload", type = "Manager")
public class FtpDownloadRunner extends FtpTaskRunner<FtpDownload> {
    private static final Logger logger = Logger
            .getLogger(FtpDownloadRunner.class.getName());

    protected boolean isUserDirRoot() {
        return !getTask().getFtpPathPattern().startsWith("/");
    }

    /**
     * Accepts only a bare file name, so appending it to the local directory yields a direct child
     * of that directory. It rejects null, empty, '.', '..' and any name containing '/' or '\\':
     * 'a.txt' passes, while '../a.txt' and 'sub/a.txt' fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    @Override
    public void executeTask() throws Exception {
        try {
            String text;
            getTaskInfo().setStatusText("Inicializando");
            int successFileCount = 0;
            int errorFileCount = 0;
            int deleteErrorFileCount = 0;
            initFtpConnection();
            // The configured pattern is expanded by DatePatternUtil before use, and the expanded
            // value is both logged and passed to listFiles.
            String ftpPathPattern = DatePatternUtil.parseFilePath(getTask().getFtpPathPattern());
            text = "Procurando arquivo(s) com a máscara '" + ftpPathPattern + "'";
            getTaskInfo().setStatusText("Procurando arquivo(s)");
            getTaskInfo().addLog(text);
            FtpFile[] ftpFiles = getFtpService().listFiles(ftpPathPattern);
            // A null listing and an empty one are handled alike: the run ends with zero downloads
            // and the minimum-file check below decides the status.
            if (ftpFiles != null && ftpFiles.length > 0) {
                int fileNum = 0;
                text = ftpFiles.length + " arquivo(s) encontrado(s).";
                getTaskInfo().addLog(text);
                for (FtpFile ftpFile : ftpFiles) {
                    if (getTaskInfo().isCancelRequested()) {
                        break;
                    }
                    // Download errors and server-delete errors share one cap. With MAX_ERROR_COUNT
                    // at 100, once the two sum to 100 the loop stops before the next file, and the
                    // remaining files stay on the server.
                    if (errorFileCount + deleteErrorFileCount >= MAX_ERROR_COUNT) {
                        text = "Processamento interrompido devido ao número excessivo de erros.";
                        getTaskInfo().addLog(text);
                        break;
                    }
                    // fileNum has not been incremented yet, so this notice is logged exactly once,
                    // just before file 101. From then on the fileNum <= MAX_ERROR_COUNT checks
                    // suppress progress and success lines, while error lines are still logged.
                    if (fileNum == MAX_ERROR_COUNT) {
                        text = "Devido ao número excessivo de mensagens, os próximos arquivos processados não serão reportados.";
                        getTaskInfo().addLog(text);
                    }
                    fileNum++;
                    // A rejected name counts as a download error, and the file is skipped without
                    // touching the local repository or the server.
                    if (!isPlainFileName(ftpFile.getName())) {
                        errorFileCount++;
                        getTaskInfo().addLog("Nome de arquivo inválido '" + ftpFile.getName() + "'.");
                        continue;
                    }
                    // A separator is appended only when missing, so 'in' and 'in/' both give
                    // 'in/a.txt' for a file named a.txt.
                    String localDirectory = getTask().getLocalDirectory();
                    if (!localDirectory.endsWith("/")) {
                        localDirectory += "/";
                    }
                    // The repository resolves the relative path to the local file that
                    // downloadFile writes; the relative form below is used only in messages.
                    String localFilePath = getContext().getFileRepository().getFile(localDirectory + ftpFile.getName()).getPath();
                    String localRelativeFilePath = localDirectory + ftpFile.getName();
                    text = "Baixando arquivo " + fileNum + "/" + ftpFiles.length + " '" + ftpFile.getName() + "'";
                    getTaskInfo().setStatusText(text);
                    if (fileNum <= MAX_ERROR_COUNT) {
                        getTaskInfo().addLog(text);
                    }
                    boolean downloadOk = false;
                    try {
                        getFtpService().downloadFile(ftpFile, new File(localFilePath));
                        successFileCount++;
                        text = "Arquivo baixado com sucesso e salvo em '" + localRelativeFilePath + "'.";
                        getTaskInfo().setStatusText(text);
                        if (fileNum <= MAX_ERROR_COUNT) {
                            getTaskInfo().addLog(text);
                        }
                        downloadOk = true;
                    } catch (Exception ex) {
                        errorFileCount++;
                        getTaskInfo().addLog("Erro ao baixar arquivo '" + ftpFile.getName() + "'.", ex);
                    }
                    // Only remove files from the server that were actually downloaded
                    if (downloadOk && getTask().isDeleteDownloadedFiles()) {
                        try {
                            getFtpService().deleteFile(ftpFile);
                            text = "Arquivo '" + ftpFile.getName() + "' removido com sucesso do FTP.";
                            getTaskInfo().setStatusText(text);
                            if (fileNum <= MAX_ERROR_COUNT) {
                                getTaskInfo().addLog(text);
                            }
                        } catch (Exception ex) {
                            // A failed server delete still leaves the download counted as a
                            // success, but it forces an ERROR status and counts toward the error
                            // cap.
                            deleteErrorFileCount++;
                            getTaskInfo().addLog("Erro ao remover arquivo '" + ftpFile.getName() + "' do FTP.", ex);
                        }
                    }
                }
            } else {
                text = "Nenhum arquivo encontrado.";
                getTaskInfo().addLog(text);
            }
            text = "Desconectando";
            getTaskInfo().setStatusText(text);
            getFtpService().disconnect();
            text = "Desconectado.";
            getTaskInfo().setStatusText(text);
            getTaskInfo().addLog(text);
            text = successFileCount + " arquivo(s) baixado(s) com sucesso, " + errorFileCount + " arquivo(s) baixado(s) com erro.";
            getTaskInfo().addLog(text);
            if (deleteErrorFileCount > 0) {
                text = "Erro na remoção de " + deleteErrorFileCount + " arquivo(s).";
                getTaskInfo().addLog(text);
            }
            // Cancellation outranks the counts; otherwise SUCCESS needs at least
            // getMinDownloadedFiles downloads and no error of either kind. Example: min 3 with 5
            // downloaded and 1 failed gives ERROR, and min 0 with nothing found gives SUCCESS.
            if (getTaskInfo().isCancelRequested()) {
                getTaskInfo().addLog("Cancelado pelo usuário.");
                getTaskInfo().setStatusText("Cancelado pelo usuário.");
                getTaskInfo().setStatus(EventStatus.CANCELED);
            } else if (successFileCount >= getTask().getMinDownloadedFiles()) {
                if ((deleteErrorFileCount == 0) && (errorFileCount == 0)) {
                    text = "Terminado com sucesso.";
                    getTaskInfo().addLog(text);
                    getTaskInfo().setStatusText(text);
                    getTaskInfo().setStatus(EventStatus.SUCCESS);
                } else {
                    text = "Terminado com erro.";
                    getTaskInfo().addLog(text);
                    getTaskInfo().setStatusText(text);
                    getTaskInfo().setStatus(EventStatus.ERROR);
                }
            } else {
                text = "O número mínimo de arquivos a serem baixados (" + getTask().getMinDownloadedFiles() + ") não foi atingido.";
                getTaskInfo().addLog(text);
                text = "Terminado com erro.";
                getTaskInfo().addLog(text);
                getTaskInfo().setStatusText(text);
                getTaskInfo().setStatus(EventStatus.ERROR);
            }
        } catch (Exception ex) {
            // The service is null if the failure came before initFtpConnection created it. A
            // disconnect failure here is only logged, so the original exception is what reaches
            // the caller.
            if ((getFtpService() != null) && (getFtpService().isConnected())) {
                try {
                    getTaskInfo().setStatusText("Desconectando");
                    getFtpService().disconnect();
                    getTaskInfo().addLog("Desconectado.");
                } catch (Exception innerEx) {
                    getTaskInfo().addLog(innerEx);
                    logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                }
            }
            throw ex;
        }
    }

}
