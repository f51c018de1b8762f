/*
 * Base task for file jobs. It resolves the node's path pattern, lists the matching files from the
 * context's file repository, and when a day count is set keeps only files last modified before
 * that many days ago. Each kept file goes to the subclass's processFile with its 1-based number
 * and the total. The status text changes for every file, while subclasses log per-file lines only
 * up to MAX_ERROR_COUNT. Cancellation is checked before each file; an exception from processFile
 * propagates out of executeTask and skips the remaining files.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.task.FileManagement;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.util.DateUtil;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class FileManagementRunner<T extends FileManagement> extends TaskRunner<T> {
    
    /**
     * Cap on per-file log lines: subclasses log while fileNumber is at most 100, and executeTask
     * logs one notice when the 101st file is about to start.
     */
    protected static final int MAX_ERROR_COUNT = 100;
    /**
     * Used only to format the cutoff date shown in the search log line.
     */
    private DateUtil dateUtil = new DateUtil();
    
    public T getFileManagement() {
        
        return getTask();
    }
        
    @Override
    public void executeTask() throws Exception {
        
        String text = "Inicializando";
        getTaskInfo().setStatusText(text);
        
        String pathPattern = PathPatternUtil.parse(getFileManagement().getPathPattern());
        Date modificationTimeLimit = null;
        
        // With 7 days, the cutoff is the current moment minus 7 calendar days, and only files
        // modified strictly before it are kept; zero or a negative value keeps every listed file.
        if (getFileManagement().getMinModificationDays() > 0) {
            
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -getFileManagement().getMinModificationDays());
            modificationTimeLimit = calendar.getTime();
            
            text = "Procurando arquivo(s) em '" + pathPattern +
                "' com data de modificação anterior a '" +
                dateUtil.formatDateTimeMillis(modificationTimeLimit) + "'";
            
        } else {
            
            text = "Procurando arquivo(s) em '" + pathPattern + "'";
        }
        
        getTaskInfo().addLog(text);
        
        List<File> files;
        
        try {
        
            // FileScope.FILES is passed, so the subclasses receive File entries from the listing
            // rather than scanning directories themselves.
            files = getContext().getFileRepository().listFiles(pathPattern,
                FileScope.FILES);
            
        } catch (NoSuchFileException ex) {
            
            // A missing path becomes a RuntimeException naming the path, without the original
            // exception as cause.
            throw new RuntimeException("O caminho '" + ex.getFile() +
                "' não existe.");
        }
        
        if (!files.isEmpty()) {
            
            // Keeping only files last modified before the limit
            List<File> filesToProcess = new ArrayList<>();
            
            for (File file : files) {
                
                // modificationTimeLimit is non-null only when this count was positive above, so
                // the before() call is reached only when a cutoff exists.
                if (getFileManagement().getMinModificationDays() > 0) {
                    
                    Date lastModificationTime = new Date(file.lastModified());
                    
                    if (lastModificationTime.before(modificationTimeLimit)) {
                        
                        filesToProcess.add(file);
                    }
                    
                } else {
                    
                    filesToProcess.add(file);
                }
                
            }
            
            if (filesToProcess.size() > 0) {
                
                getTaskInfo().addLog(filesToProcess.size() +
                    " arquivo(s) encontrado(s).");

                int fileNum = 0;

                for (File file : filesToProcess) {

                    if (getTaskInfo().isCancelRequested()) {

                        break;
                    }

                    // fileNum still counts files already started, so the notice is logged just
                    // before file 101, the first one that subclasses no longer log.
                    if (fileNum == MAX_ERROR_COUNT) {

                        text = "Devido ao número excessivo de mensagens, " +
                            "os próximos arquivos processados não serão reportados.";
                        getTaskInfo().addLog(text);
                    }

                    fileNum++;

                    getTaskInfo().setStatusText("Processando arquivo " + fileNum + 
                        "/" + filesToProcess.size());

                    // fileNum was incremented first, so numbering starts at 1 and matches the
                    // subclasses' fileNumber <= MAX_ERROR_COUNT check.
                    processFile(file, fileNum, filesToProcess.size());  
                }
                
                getTaskInfo().addLog(filesToProcess.size() +
                    " arquivo(s) processado(s).");
                
            } else {
                
                getTaskInfo().addLog("Nenhum arquivo encontrado.");
            }
            
        } else {
            
            getTaskInfo().addLog("Nenhum arquivo encontrado.");
        }
        
        if (!getTaskInfo().isCancelRequested()) {

            text = "Terminado com sucesso.";
            getTaskInfo().addLog(text);
            getTaskInfo().setStatusText(text);
            getTaskInfo().setStatus(EventStatus.SUCCESS);

        } else {

            text = "Cancelado pelo usuário.";
            getTaskInfo().addLog(text);
            getTaskInfo().setStatusText(text);
            getTaskInfo().setStatus(EventStatus.CANCELED);                
        }
    }
    
    /**
     * Called once per kept file, in listing order; throwing here aborts the whole run.
     */
    protected abstract void processFile(File file, int fileNumber,
        int fileCount);
    
}
