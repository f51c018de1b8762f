/*
 * Uploads every local file matching a path pattern to an FTP directory, and can delete each local
 * file once its upload succeeds. executeTask lists local files first and opens the FTP connection
 * only when at least one regular file remains, so an empty run never contacts the server. Upload
 * failures and local-delete failures are counted separately and share the error cap; either kind
 * forces an ERROR status. Exceptions trigger a best-effort disconnect and are rethrown.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FtpUpload;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a FtpUpload task
 *
 */
@CompanionClass(classId = "FtpUpload", type = "Manager")
public class FtpUploadRunner extends FtpTaskRunner<FtpUpload> {
    private static final Logger logger = Logger
            .getLogger(FtpUploadRunner.class.getName());

    /**
     * Remote paths are treated as relative to the user's home directory unless the FTP directory
     * starts with '/'.
     */
    protected boolean isUserDirRoot() {
        return !getTask().getFtpDirectory().startsWith("/");
    }

    @Override
    public void executeTask() throws Exception {
        try {
            String text = "Inicializando";
            getTaskInfo().setStatusText(text);
            int successFileCount = 0;
            int errorFileCount = 0;
            int deleteErrorFileCount = 0;
            // PathPatternUtil.parse expands the configured local pattern before listing, and the
            // expanded form is what gets logged.
            String localPathPattern = PathPatternUtil.parse(getTask().getLocalPathPattern());
            text = "Procurando arquivo(s) em '" + localPathPattern + "'";
            getTaskInfo().addLog(text);
            getTaskInfo().setStatusText(text);
            List<File> files;
            try {
                files = getContext().getFileRepository().listFiles(localPathPattern, FileScope.FILES);
            } catch (NoSuchFileException ex) {
                throw new RuntimeException("O caminho '" + ex.getFile() + "' não existe.");
            }
            if (!files.isEmpty()) {
                List<File> filesToUpload = new ArrayList<>();
                for (File file : files) {
                    // Only entries that are regular files when checked are kept; the logged count
                    // and the n/total in progress messages both use this filtered list.
                    if (file.isFile()) {
                        filesToUpload.add(file);
                    }
                }
                if (filesToUpload.size() > 0) {
                    getTaskInfo().addLog(filesToUpload.size() + " arquivo(s) encontrado(s).");
                    // Connecting only after the listing means both empty branches below skip
                    // connect and disconnect entirely.
                    initFtpConnection();
                    int fileNum = 0;
                    for (File fileToUpload : filesToUpload) {
                        if (getTaskInfo().isCancelRequested()) {
                            break;
                        }
                        // Upload errors and local-delete errors share the cap: once they reach
                        // MAX_ERROR_COUNT of 100 combined, the loop stops before the next file.
                        if (errorFileCount + deleteErrorFileCount >= MAX_ERROR_COUNT) {
                            text = "Processamento interrompido devido ao número excessivo de erros.";
                            getTaskInfo().addLog(text);
                            break;
                        }
                        // fileNum is not yet incremented, so this notice is logged once, just
                        // before file 101; afterwards only error lines keep appearing in the log.
                        if (fileNum == MAX_ERROR_COUNT) {
                            text = "Devido ao número excessivo de mensagens, os próximos arquivos processados não serão reportados.";
                            getTaskInfo().addLog(text);
                        }
                        fileNum++;
                        // The remote path is plain concatenation with no separator inserted, so
                        // the directory must already end with one: 'out/' plus 'a.txt' gives
                        // 'out/a.txt'.
                        String ftpFilePath = getTask().getFtpDirectory();
                        ftpFilePath += fileToUpload.getName();
                        text = "Enviando arquivo " + fileNum + "/" + filesToUpload.size() + " '" + ftpFilePath + "'";
                        getTaskInfo().setStatusText(text);
                        if (fileNum <= MAX_ERROR_COUNT) {
                            getTaskInfo().addLog(text);
                        }
                        boolean envidoOk = false;
                        try {
                            getFtpService().uploadFile(fileToUpload, ftpFilePath);
                            successFileCount++;
                            text = "Arquivo enviado com sucesso.";
                            getTaskInfo().setStatusText(text);
                            if (fileNum <= MAX_ERROR_COUNT) {
                                getTaskInfo().addLog(text);
                            }
                            envidoOk = true;
                        } catch (Exception ex) {
                            errorFileCount++;
                            getTaskInfo().addLog("Erro ao enviar arquivo '" + ftpFilePath + "'.", ex);
                        }
                        // The local file is removed only after a successful upload; File.delete
                        // reports failure by returning false, which is counted rather than thrown.
                        if (envidoOk && getTask().isDeleteUploadedFiles()) {
                            if (fileToUpload.delete()) {
                                text = "Arquivo local '" + fileToUpload.getName() + "' removido com sucesso.";
                                getTaskInfo().setStatusText(text);
                                if (fileNum <= MAX_ERROR_COUNT) {
                                    getTaskInfo().addLog(text);
                                }
                            } else {
                                deleteErrorFileCount++;
                                text = "Não foi possível remover o arquivo local '" + fileToUpload.getPath() + "'.";
                                getTaskInfo().setStatusText(text);
                                getTaskInfo().addLog(text);
                            }
                        }
                    }
                    // Reached after the loop whether it ended normally, by cancellation or by the
                    // error cap.
                    getTaskInfo().setStatusText("Desconectando");
                    getFtpService().disconnect();
                    text = "Desconectado.";
                    getTaskInfo().setStatusText(text);
                    getTaskInfo().addLog(text);
                    text = successFileCount + " arquivo(s) enviado(s) com sucesso, " + errorFileCount + " arquivo(s) enviados(s) com erro.";
                    getTaskInfo().addLog(text);
                    if (deleteErrorFileCount > 0) {
                        text = "Erro na remoção de " + deleteErrorFileCount + " arquivo(s).";
                        getTaskInfo().addLog(text);
                    }
                } else {
                    getTaskInfo().addLog("Nenhum arquivo para enviar.");
                }
            } else {
                getTaskInfo().addLog("Nenhum arquivo para enviar.");
            }
            // The decision matches the download runner, including the getMinDownloadedFiles
            // threshold. When no files are found nothing is uploaded, so the run succeeds only if
            // that minimum is 0 or less.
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
                text = "O número mínimo de arquivos a serem enviados (" + getTask().getMinDownloadedFiles() + ") não foi atingido.";
                getTaskInfo().addLog(text);
                text = "Terminado com erro.";
                getTaskInfo().addLog(text);
                getTaskInfo().setStatusText(text);
                getTaskInfo().setStatus(EventStatus.ERROR);
            }
        } catch (Exception ex) {
            // The disconnect here is best effort: its own failure is logged, and the original
            // exception is rethrown.
            if ((getFtpService() != null) && (getFtpService().isConnected())) {
                try {
                    getTaskInfo().addLog("Desconectando...");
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
