/*
 * Holds the settings an engine is configured with: its name, working and auxiliary directories,
 * event file limit, web server URL, internal database name, authentication flag and an
 * EnginePermissions object. Values are set one by one through setters after construction, and
 * validate checks the required ones afterwards. The permissions object is fixed when the
 * configuration is created and has no setter. The only value changed on the way in is the engine
 * name, which passes through StringUtil.toPlainLowerCase.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.util.StringUtil;

import java.io.File;

/**
 * Configuração do Engine.
 * Contém as informações necessárias para a configuração do Engine.
 */
public class EngineConfiguration {

    /**
     * Starting value of maxEventFiles, applied by the constructor; it passes validate, which needs
     * at least 1.
     */
    public static final int DEFAULT_MAX_EVENT_FILES = 10;
    /**
     * The constructor does not apply this or DEFAULT_WEB_SERVER_URL, so internalDatabase and
     * webServerUrl stay null until their setters are called.
     */
    public static final String DEFAULT_INTERNAL_DATABASE = "POSTGRESQL";
    public static final String DEFAULT_WEB_SERVER_URL = "http://localhost:8080";
    
    // Identificação da engine
    private String engineName;
    
    // Diretório de trabalho da engine
    private File workDirectory;
    
    // Número máximo de arquivos de eventos
    private int maxEventFiles;

    /**
     * Unlike workDirectory, validate does not check these directories, so they may still be null
     * after it passes.
     */
    private File filesDirectory;
    private File cacheDirectory;
    private File backupDirectory;
    private File logDirectory;
    private File modelsDirectory;
    private File dataDirectory;
    private String webServerUrl;
    private String internalDatabase;
    // Flag para indicar se a autenticação de usuários deve ser habilitada
    private boolean authenticationEnabled;
    
    /**
     * Stored by the constructor without a null check and returned as-is by getPermissions.
     */
    private final EnginePermissions permissions;
    
    /**
     * Sets maxEventFiles to 10 and turns authentication on; every other field starts null until
     * its setter is called.
     */
    public EngineConfiguration(EnginePermissions permissions) {
        this.permissions = permissions;
        maxEventFiles = DEFAULT_MAX_EVENT_FILES;
        authenticationEnabled = true;
    }
    
    public int getMaxEventFiles() {
        return maxEventFiles;
    }

    public File getCacheDirectory() {
        return cacheDirectory;
    }

    public File getModelsDirectory() {
        return modelsDirectory;
    }

    public File getDataDirectory() {
        return dataDirectory;
    }

    /**
     * @return the filesDirectory
     */
    public File getFilesDirectory() {
        return filesDirectory;
    }

    public File getBackupDirectory() {
        return backupDirectory;
    }

    public File getLogDirectory() {
        return logDirectory;
    }
    
    public String getEngineName() {
        return engineName;
    }

    public File getWorkDirectory() {
        return workDirectory;
    }
    
    public void setMaxEventFiles(int maxEventFiles) {
        this.maxEventFiles = maxEventFiles;
    }

    public void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public void setModelsDirectory(File modelsDirectory) {
        this.modelsDirectory = modelsDirectory;
    }

    public void setDataDirectory(File dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public void setFilesDirectory(File filesDirectory) {
        this.filesDirectory = filesDirectory;
    }

    public void setBackupDirectory(File backupDirectory) {
        this.backupDirectory = backupDirectory;
    }

    public void setLogDirectory(File logDirectory) {
        this.logDirectory = logDirectory;
    }
    
    public void setEngineName(String engineName) {
        // Stores the value returned by StringUtil.toPlainLowerCase, so getEngineName gives that
        // converted form and not the raw argument; validate rejects the configuration if the
        // stored result is null.
        this.engineName = StringUtil.toPlainLowerCase(engineName);
    }

    public void setWorkDirectory(File workDirectory) {
        this.workDirectory = workDirectory;
    }
    
    /**
     * Checks run in this order: engine name, work directory, maxEventFiles, then that the work
     * directory exists on disk. The first failure throws a RuntimeException with its message, so
     * later checks are not reached.
     */
    public void validate() throws RuntimeException {
        
        if (getEngineName() == null) {
            throw new RuntimeException("The engine name cannot be null.");
        }
        if (getWorkDirectory() == null) {
            throw new RuntimeException("The work directory cannot be null.");
        }
        
        // Zero or negative values fail here; for example, setMaxEventFiles(0) with a valid name
        // and directory stops at this check, while the default of 10 passes.
        if (maxEventFiles < 1) {
            throw new RuntimeException("The maximum event count cannot be lower then 1.");
        }
        
        // Runs only after the null check above, because validateDirectory dereferences its
        // argument without checking it.
        validateDirectory(getWorkDirectory());
        
    }
    
    private void validateDirectory(File directory) {
        
        // A path that does not exist fails here, with the path in the message.
        if (!directory.exists()) {
            String msg = "O diretório '" + directory + "' não existe.";
            throw new RuntimeException(msg);
        }
        
        if (!getWorkDirectory().isDirectory()) {
            String msg = "O caminho '" + directory + "' não é um diretório.";
            throw new RuntimeException(msg);
        }
        
    }

    /**
     * @return the webServerUrl
     */
    public String getWebServerUrl() {
        return webServerUrl;
    }

    /**
     * @param webServerUrl the webServerUrl to set
     */
    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    /**
     * @return the internalDatabase
     */
    public String getInternalDatabase() {
        return internalDatabase;
    }

    /**
     * @param internalDatabase the internalDatabase to set
     */
    public void setInternalDatabase(String internalDatabase) {
        this.internalDatabase = internalDatabase;
    }

    /**
     * @return the permissions
     */
    public EnginePermissions getPermissions() {
        return permissions;
    }

    /**
     * @return the authenticationEnabled
     */
    public boolean isAuthenticationEnabled() {
        return authenticationEnabled;
    }

    /**
     * @param authenticationEnabled the authenticationEnabled to set
     */
    public void setAuthenticationEnabled(boolean authenticationEnabled) {
        this.authenticationEnabled = authenticationEnabled;
    }
    
}
