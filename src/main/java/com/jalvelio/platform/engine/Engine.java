/*
 * Hosts a set of models, each loaded from its own directory under a models root and kept as an
 * ExecutionContextImpl in executionContextMap, keyed by model id. The constructor validates the
 * configuration, sets Derby system properties and prepares the log, model, file-repository,
 * backup, data and optional admin directories, plus the user manager. start() opens the cache
 * provider, loads and upgrades every model directory, and then brings up the session manager,
 * event manager, task controller and management thread, in that order. Model, task, session,
 * repository and schedule methods need a started engine, and most failures are logged before being
 * rethrown as EngineException. stop() and halt() tear the same services down and empty the model
 * map.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.CoreConstants;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.cache.CacheProviderFactory;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.FieldTypeChangedPartialModelUpdateException;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ModelNameExistsException;
import com.jalvelio.platform.core.engine.ModelResult;
import com.jalvelio.platform.core.engine.ModelResultStatus;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.engine.PartialModelUpdateException;
import com.jalvelio.platform.core.engine.TaskNotRunningException;
import com.jalvelio.platform.core.engine.TasksAreRunningException;
import com.jalvelio.platform.core.engine.VersionMismatchException;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSerializer;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.repository.RepositoryStreamFactory;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.EventSnapshot;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.runtime.repository.FileAlreadyExistsServiceException;
import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.core.runtime.repository.NoSuchFileServiceException;
import com.jalvelio.platform.core.runtime.repository.RepositoryInfo;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.engine.event.EventManager;
import com.jalvelio.platform.engine.model.MetaData;
import com.jalvelio.platform.engine.secutiry.InvalidLoginException;
import com.jalvelio.platform.engine.secutiry.UserManager;
import com.jalvelio.platform.engine.task.TaskController;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutorFactory;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.Session;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.runtime.repository.FileRepository;
import com.jalvelio.platform.runtime.storage.FieldTypeChangedSummaryException;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowSentinel;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.FileUtil;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.RandomGuid;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Package-private, so only code in com.jalvelio.platform.engine can create or call it. All of its
 * mutable state is per instance; the one static member besides the constants is the logger.
 */
class Engine {

    private final static Logger logger = Logger.getLogger(Engine.class.getName());

    /**
     * Validated once in the constructor and then read throughout for directories, license
     * permissions, the engine name, maxEventFiles, the web server URL and the internal database
     * type.
     */
    private final EngineConfiguration configuration;

    /**
     * Parent of one directory per model, named by the model's persistence name.
     * resolveModelDirectory keeps every model directory strictly inside this root.
     */
    private File modelsRootDirectory;

    /**
     * Either the configured backup directory, which must already exist, or <work>/backup, created
     * with mkdir. Passed unchanged to every ExecutionContextImpl.
     */
    private File backupDirectory;

    /**
     * Holds per-model data in <dataDirectory>/<modelId>. The key is the id, not the persistence
     * name, so renaming a model's directory leaves its data where it is.
     */
    private File dataDirectory;

    /**
     * Registry of loaded models, keyed by ExecutionContextImpl.getId(). start() and createNewModel
     * fill it, removeModel removes entries, and stop() and halt() clear it. Most readers look it
     * up without holding modelLock.
     */
    private final ConcurrentHashMap<String, ExecutionContextImpl> executionContextMap;

    /**
     * Monitor taken by updateModel and removeModel, so those two never run at the same time.
     * createNewModel and the read methods do not take it.
     */
    private final Object modelLock = new Object();

    /**
     * Null until start() creates and opens it. It is then shared with the TaskController and the
     * ManagementThread and closed by stop() and halt().
     */
    private EventManager eventManager;

    /**
     * Non-null only when authentication is enabled. checkUserManager turns a null value into a
     * "Not allowed." failure for login and for every user and group method.
     */
    private final UserManager userManager;

    /**
     * Becomes true only as the last step of a successful start() and false again at the end of
     * stop() or halt(). checkStarted reads it.
     */
    private boolean started;

    /**
     * Created in start(). stop() closes all of its sessions and halt() halts them.
     */
    private SessionManager sessionManager;

    /**
     * Created in start() with the event manager and the license permissions. Models are registered
     * with it on load, creation and update, and unregistered on update and removal.
     */
    private TaskController taskController;

    /**
     * Built in the constructor, so it exists before start(). The public repository methods still
     * refuse to work until the engine is started.
     */
    private FileRepository fileRepository;

    /**
     * File-system cache named "engine", opened in start(). The same instance is handed to every
     * ExecutionContextImpl and to the EventManager, and stop() closes it.
     */
    private CacheProvider cacheProvider;

    /**
     * Optional base URL. When it is set, creating, updating or removing a model sends a
     * notification to it; when it is null, those methods report WEB_NOT_UPDATED.
     */
    private String webServerUrl;

    /**
     * Milliseconds, used for both the connect and the read timeout of the web server notification,
     * so a call can take up to about 5 s for each phase.
     */
    private static final int WEB_SERVER_NOTIFY_TIMEOUT = 5000;

    /**
     * Started at the end of start() and cancelled by stop() and halt(), which wait up to 10 s for
     * it to end.
     */
    private ManagementThread managementThread;

    /**
     * Derby reads the location of its error log from this system property. The constructor points
     * it at <logDirectory>/db.log.
     */
    private static final String DERBY_ERROR_FILE = "derby.stream.error.file";

    /**
     * Derby page size property. The constructor sets it to DERBY_DEFAULT_PAGE_SIZE only when
     * RuntimeConfig has no key with this name.
     */
    private static final String DERBY_PAGE_SIZE = "derby.storage.pageSize";

    private static final String DERBY_DEFAULT_PAGE_SIZE = "32768";

    /**
     * The DEFAULT_*_DIR_NAME values are subdirectory names under the work directory, used only
     * when the configuration leaves the matching directory unset.
     */
    private static final String DEFAULT_MODELS_DIR_NAME = "models";

    /**
     * DEFAULT_DATABASE_DIR_NAME and DEFAULT_DATAFLOW_DIR_NAME name subdirectories of
     * <dataDirectory>/<modelId>, not of the work directory.
     */
    private static final String DEFAULT_DATABASE_DIR_NAME = "database";

    private static final String DEFAULT_DATAFLOW_DIR_NAME = "dataflow";

    private static final String DEFAULT_DATA_DIR_NAME = "data";

    private static final String DEFAULT_CACHE_DIR_NAME = "cache";

    private static final String DEFAULT_LOG_DIR_NAME = "logs";

    private static final String DEFAULT_BACKUP_DIR_NAME = "backup";

    private static final String DERBY_LOG_FILE_NAME = "db.log";

    /**
     * Used only when authentication is enabled. Users are loaded from <work>/admin/users.xml.
     */
    private static final String ADMIN_DIR_NAME = "admin";

    private static final String USERS_FILE_NAME = "users.xml";

    /**
     * The events directory is always <work>/events and cannot be configured.
     */
    private static final String EVENT_FILES_DIR_NAME = "events";

    /**
     * Prepares everything that does not depend on the models: directories, Derby properties, the
     * file repository and the user manager. Any RuntimeException raised on the way is logged as
     * SEVERE by the outer catch and rethrown unchanged. The runtime services stay null, and
     * started stays false, until start() is called.
     */
    public Engine(final EngineConfiguration configuration) {
        try {
            this.configuration = configuration;
            try {
                // Validation runs first. Any failure, checked or not, is printed to stderr and
                // rethrown as a RuntimeException, which the outer catch then logs.
                configuration.validate();
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
                throw new RuntimeException("Configuração inválida.", ex);
            }

            logger.info("Initializing");

            logMaxJvmSize();

            // The JVM heap limit may not exceed the licensed maximum. For example, a
            // 4294967296-byte heap against a licensed 2147483648 aborts construction. Both values
            // are boxed Longs, and the > comparison unboxes them.
            Long maxMemory = Runtime.getRuntime().maxMemory();
            Long licenseMaxMemory = configuration.getPermissions().getMaxMemory();
            if (maxMemory > licenseMaxMemory) {
                // The doubled single quotes are MessageFormat's escape for a literal quote.
                // {0,number} formats the byte count with the default locale's digit grouping.
                String msg = MessageFormat
                        .format("Invalid JVM memory of ''{0,number}'' for license edition.", maxMemory);
                logger.log(Level.SEVERE, msg);
                throw new RuntimeException(msg);
            }

            new RandomGuid();

            File logDirectory = null;
            // A configured log directory must already exist. Only the default <work>/logs is
            // created, and with mkdir, so the work directory itself must already exist.
            if (configuration.getLogDirectory() != null) {
                if (!configuration.getLogDirectory().exists()) {
                    throw new RuntimeException(
                            "The log directory '" + configuration.getLogDirectory().getAbsolutePath() + "' was not " +
                                    "found.");
                }
                logDirectory = configuration.getLogDirectory();
            } else {
                logDirectory = new File(configuration.getWorkDirectory(), DEFAULT_LOG_DIR_NAME);
                if (!logDirectory.exists()) {
                    boolean ok = logDirectory.mkdir();
                    if (!ok) {
                        throw new RuntimeException(
                                "Could not create default log directory '" + logDirectory.getAbsolutePath() + "'.");
                    }
                }
            }

            // This is set before start() boots any embedded storage. A derby.stream.error.file key
            // in RuntimeConfig is copied by the loop below and so overrides this path.
            File derbyLogFile = new File(logDirectory, DERBY_LOG_FILE_NAME);
            System.setProperty(DERBY_ERROR_FILE, derbyLogFile.getAbsolutePath());

            // Every RuntimeConfig key that starts with "derby." is copied into the system
            // properties, which lets RuntimeConfig supply any Derby setting. Keys whose value
            // comes back null are skipped.
            Set<String> paramKeys = RuntimeConfig.getInstance().getKeys();
            for (String paramKey : paramKeys) {
                if (paramKey.startsWith("derby.")) {
                    String paramValue = RuntimeConfig.getInstance().getString(paramKey, null);
                    if (paramValue != null) {
                        System.setProperty(paramKey, paramValue);
                        logger.log(Level.CONFIG, "{0} = {1}", new Object[]{paramKey, paramValue});
                    }
                }
            }
            // The default page size applies only when the key is absent from RuntimeConfig. A key
            // that is present but resolves to null sets nothing, and the default is not applied
            // either.
            if (!paramKeys.contains(DERBY_PAGE_SIZE)) {
                System.setProperty(DERBY_PAGE_SIZE, DERBY_DEFAULT_PAGE_SIZE);
                logger.log(Level.CONFIG, "{0} = {1}", new Object[]{DERBY_PAGE_SIZE, DERBY_DEFAULT_PAGE_SIZE});
            }

            modelsRootDirectory = null;
            // Same rule as for the log directory, except that the default <work>/models is created
            // with mkdirs, so any missing parents are created too.
            if (configuration.getModelsDirectory() != null) {
                if (!configuration.getModelsDirectory().exists()) {
                    String msg = "O diretório de armazenamento dos modelos não existe: '"
                            + configuration.getModelsDirectory().getAbsolutePath() + "'.";
                    logger.info(msg);
                    throw new RuntimeException(msg);
                }
                modelsRootDirectory = configuration.getModelsDirectory();
            } else {
                modelsRootDirectory = new File(configuration.getWorkDirectory(), DEFAULT_MODELS_DIR_NAME);
                if (!modelsRootDirectory.exists()) {
                    if (!modelsRootDirectory.mkdirs()) {
                        String msg = "Erro na criação do diretório de armazenamento dos modelos '"
                                + modelsRootDirectory.getAbsolutePath() + "'.";
                        logger.info(msg);
                        throw new RuntimeException(msg);
                    }
                }
            }

            try {
                // The files directory may be null. It is created only when it is set and missing,
                // and FileRepositoryImpl receives it as it is, including null. Any failure,
                // including the one thrown inside this block, is rewrapped with the repository
                // message.
                File fileDirectory = configuration.getFilesDirectory();
                if (fileDirectory != null && !fileDirectory.exists()) {
                    if (!fileDirectory.mkdirs()) {
                        String msg = "Erro na criação do diretório de repositório de arquivos '"
                                + fileDirectory.getAbsolutePath() + "'.";
                        logger.info(msg);
                        throw new RuntimeException(msg);
                    }
                }
                fileRepository = new FileRepositoryImpl(fileDirectory);
            } catch (Exception ex) {
                throw new RuntimeException("Erro na inicialização do repositório de arquivos.", ex);
            }

            backupDirectory = null;
            // A configured backup directory must exist. The default is created with mkdir, which
            // creates only one level.
            if (configuration.getBackupDirectory() != null) {
                if (!configuration.getBackupDirectory().exists()) {
                    String msg = "O diretório de backup não existe: '"
                            + configuration.getBackupDirectory().getAbsolutePath() + "'.";
                    logger.info(msg);
                    throw new RuntimeException(msg);
                }
                backupDirectory = configuration.getBackupDirectory();
            } else {
                backupDirectory = new File(configuration.getWorkDirectory(), DEFAULT_BACKUP_DIR_NAME);
                if (!backupDirectory.exists()) {
                    if (!backupDirectory.mkdir()) {
                        throw new RuntimeException(
                                "Erro na criação do diretório de backup '" + backupDirectory.getAbsolutePath() + "'.");
                    }
                }
            }

            dataDirectory = null;
            // A configured data directory must exist. The default <work>/data is created with
            // mkdirs.
            if (configuration.getDataDirectory() != null) {
                if (!configuration.getDataDirectory().exists()) {
                    String msg = "O diretório de dados não existe: '"
                            + configuration.getDataDirectory().getAbsolutePath() + "'.";
                    logger.info(msg);
                    throw new RuntimeException(msg);
                }
                dataDirectory = configuration.getDataDirectory();
            } else {
                dataDirectory = new File(configuration.getWorkDirectory(), DEFAULT_DATA_DIR_NAME);
                if (!dataDirectory.exists()) {
                    if (!dataDirectory.mkdirs()) {
                        String msg = "Erro na criação do diretório de dados '"
                                + dataDirectory.getAbsolutePath() + "'.";
                        logger.info(msg);
                        throw new RuntimeException(msg);
                    }
                }
            }

            // userManager is final, so each branch assigns it exactly once. The admin directory is
            // created only when authentication is enabled.
            if (configuration.isAuthenticationEnabled()) {
                File adminDirectory = new File(configuration.getWorkDirectory(), ADMIN_DIR_NAME);
                try {
                    if (!adminDirectory.exists()) {
                        if (!adminDirectory.mkdirs()) {
                            String msg = "Erro na criação do diretório de administração '"
                                    + adminDirectory.getAbsolutePath() + "'.";
                            logger.info(msg);
                            throw new RuntimeException(msg);
                        }
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("Erro na inicialização do diretório de administração.", ex);
                }

                userManager = new UserManager(configuration.getPermissions());
                try {
                    File usersFile = new File(adminDirectory, USERS_FILE_NAME);
                    // A failure to load users.xml aborts construction, so an engine with
                    // authentication enabled never starts without a user list.
                    userManager.load(usersFile);
                } catch (Exception ex) {
                    throw new RuntimeException("Erro na inicialização do Gerenciador de Usuários.", ex);
                }
            } else {
                userManager = null;
            }

            webServerUrl = configuration.getWebServerUrl();

            started = false;

            // The runtime services below are set to null explicitly. They are created by start(),
            // and checkStarted rejects most operations until then.
            executionContextMap = new ConcurrentHashMap<>();

            eventManager = null;
            sessionManager = null;
            taskController = null;

            logger.info("Initialized.");
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Logged once during construction and again on every stop().
     */
    private void logMaxJvmSize() {
        logger.log(Level.INFO, "Maximum JVM memory is {0} bytes.", Runtime.getRuntime().maxMemory());
    }

    public boolean isStarted() {
        return started;
    }

    public String getName() {
        return configuration.getEngineName();
    }

    /**
     * Guard used by the model, task, session, repository and schedule methods. A method that
     * catches only Exception rewraps this InvalidStateEngineException in a generic
     * EngineException.
     */
    private void checkStarted() throws InvalidStateEngineException {
        if (!started) {
            throw new InvalidStateEngineException("The engine is not started.");
        }
    }

    /**
     * The data paths are keyed by model id. For id "abc", the database is in
     * <dataDirectory>/abc/database and the dataflow data in <dataDirectory>/abc/dataflow.
     */
    private File getDatabaseDirectoryForModel(final String modelId) {
        return new File(getDataDirectoryForModel(modelId), DEFAULT_DATABASE_DIR_NAME);
    }

    private File getDataFlowDirectoryForModel(final String modelId) {
        return new File(getDataDirectoryForModel(modelId), DEFAULT_DATAFLOW_DIR_NAME);
    }

    private File getDataDirectoryForModel(final String modelId) {
        return new File(dataDirectory, modelId);
    }

    /**
     * Brings up the runtime services in dependency order: cache provider, models, session manager,
     * events directory and event manager, task controller, then the management thread. started
     * becomes true only after every step succeeds. Any failure is logged and rethrown as
     * EngineException, and started stays false. Calling it while started throws
     * InvalidStateEngineException.
     */
    public void start() throws InvalidStateEngineException, EngineException {
        if (started) {
            throw new InvalidStateEngineException("The engine is already started.");
        }

        logger.info("Starting engine");

        try {
            File cacheDirectory = configuration.getCacheDirectory();
            // A configured cache directory is used as given, without an existence check. Only the
            // default <work>/cache is created when it is missing.
            if (cacheDirectory == null) {
                cacheDirectory = new File(configuration.getWorkDirectory(), DEFAULT_CACHE_DIR_NAME);
                if (!cacheDirectory.exists()) {
                    if (!cacheDirectory.mkdirs()) {
                        String msg = "Erro na criação do diretório de cache '"
                                + cacheDirectory.getPath() + "'.";
                        logger.info(msg);
                        throw new RuntimeException(msg);
                    }

                }
            }
            try {
                // The cache provider is opened before the models are loaded, because each
                // ExecutionContextImpl built below, and later the EventManager, receive it.
                cacheProvider = CacheProviderFactory.createFileSystemCacheProvider(cacheDirectory, "engine");
                cacheProvider.open();
                logger.info("Cache provider initialized.");
            } catch (Exception ex) {
                throw new RuntimeException("Error initializing cache provider.", ex);
            }

            try {
                // Only direct subdirectories of the models root are considered. A subdirectory
                // that MetaData.checkModelFile does not accept is skipped without logging.
                File[] modelsDir = modelsRootDirectory.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });

                for (File modelDir : modelsDir) {
                    if (MetaData.checkModelFile(modelDir)) {
                        try {
                            String modelFilePath = MetaData.getModelFilePath(modelDir);
                            logger.log(Level.INFO, "Loading metadata file '" + modelFilePath + "'");
                            // Loads the metadata and runs Model.upgrade on it before the
                            // persistence name is read, so upgraded models are handled by the
                            // rename logic below.
                            MetaData metaData = createNewMetaDataInstance(modelDir);

                            //renomeia os diretorios que nao fazem parte do PersistenceName
                            if (metaData.getModel().getPersistenceName() == null || metaData.getModel().getPersistenceName().isEmpty())
                                metaData.getModel().setPersistenceName(metaData.getModel().getName());
                            // For example, a directory "sales_old" whose model has persistence
                            // name "sales" is moved to <root>/sales. A null or empty persistence
                            // name was just replaced by the model name, so such a model ends up in
                            // a directory named after the model.
                            if (!modelDir.getName().equals(metaData.getModel().getPersistenceName())) {
                                // Throws IllegalArgumentException if the persistence name would
                                // place the directory outside the models root. The per-model catch
                                // below turns that into a start failure.
                                File newModelDir = resolveModelDirectory(metaData.getModel().getPersistenceName());
                                if (newModelDir.exists()) {
                                    try {
                                        // An existing target is accepted only if its canonical
                                        // name equals the persistence name when case is ignored,
                                        // such as an existing "Sales" for persistence name
                                        // "sales". Any other existing target aborts loading, and
                                        // renameTo below still decides whether the move succeeds.
                                        if (!newModelDir.getCanonicalFile().getName().toLowerCase().equals(metaData.getModel().getPersistenceName().toLowerCase()))
                                            throw new RuntimeException("O modelo do arquivo '" + modelFilePath
                                                    + "' possui o nome de persistência '" + metaData.getModel().getPersistenceName()
                                                    + "' mas já existe um diretório com este mesmo nome.");

                                    } catch (IOException ex) {
                                        throw new RuntimeException("Erro na verificação do diretório de persistência do modelo '"
                                                + MetaData.getModelFilePath(modelDir) + "'.", ex);
                                    }
                                }
                                // File.renameTo reports failure by returning false, not by
                                // throwing, so the result is checked explicitly.
                                boolean ok = modelDir.renameTo(newModelDir);
                                if (!ok) {
                                    throw new RuntimeException("Não foi possível renomear o diretório '" + modelDir.getAbsolutePath()
                                            + "' para '" + newModelDir.getAbsolutePath() + "' conforme o nome de persistência do modelo.");
                                } else {
                                    modelDir = newModelDir;
                                    // After a successful rename, the metadata is loaded and
                                    // upgraded again from the new directory, so the MetaData used
                                    // below is bound to the new location.
                                    metaData = createNewMetaDataInstance(modelDir);
                                    logger.log(Level.INFO, "O diretório do modelo foi renomeado para '" + modelDir.getAbsolutePath()
                                            + "' conforme o nome de persistência do modelo.");
                                }
                            }

                            // The data paths come from the model id, so the directory rename above
                            // does not affect them.
                            File databaseDir = getDatabaseDirectoryForModel(metaData.getId());
                            File dataFlowDir = getDataFlowDirectoryForModel(metaData.getId());

                            // The context bundles the work directory, the backup directory, the
                            // file repository, the metadata, the model directory, the database
                            // directory, a dataflow repository on the dataflow directory, and the
                            // shared cache provider.
                            ExecutionContextImpl executionContext =
                                    new ExecutionContextImpl(configuration.getWorkDirectory(), backupDirectory,
                                            fileRepository,
                                            metaData, modelDir,
                                            databaseDir, new DataFlowRepositoryImpl(
                                            metaData.getModel(), dataFlowDir), cacheProvider);

                            // Embedded storage is started while the model loads, before the
                            // duplicate-id check below. A null storage node is allowed and simply
                            // skips this step.
                            if (metaData.getModel().getStorage() != null
                                    && metaData.getModel().getStorage().isEmbedded()) {
                                startEmbeddedStorage(executionContext);
                            }

                            // If two model directories carry the same id, the whole start fails,
                            // and the message names both models.
                            if (executionContextMap.containsKey(executionContext.getId())) {
                                throw new RuntimeException("O modelo '" + metaData.getModel().getName()
                                        + "' possui o mesmo Id que o modelo '"
                                        + executionContextMap.get(executionContext.getId()).getModel().getName() + "'.");
                            }
                            executionContextMap.put(executionContext.getId(), executionContext);
                            // DataFlowSentinel is a process-wide singleton. Within this class,
                            // only removeModel takes a model out of it again.
                            DataFlowSentinel.getInstance().registerModel(executionContext);
                            logger.log(Level.INFO, "Metadata file loaded.");
                        } catch (Exception ex) {
                            // A failure in any single model aborts start() rather than skipping
                            // that model. The outer catch adds another wrapping layer, and
                            // start()'s own catch adds the EngineException on top.
                            throw new RuntimeException("Error reading metadata file '"
                                    + MetaData.getModelFilePath(modelDir) + "'.", ex);
                        }
                    }
                }
            } catch (Exception ex) {
                throw new RuntimeException("Error reading models.", ex);
            }

            try {
                sessionManager = new SessionManager();
                logger.info("Session Manager initialized.");
            } catch (Exception ex) {
                throw new RuntimeException("Error initializing Session Manager.", ex);
            }

            // Created with mkdirs if missing. Any failure is rewrapped with the events-directory
            // message.
            File eventFilesDirectory = new File(configuration.getWorkDirectory(), EVENT_FILES_DIR_NAME);
            try {
                if (!eventFilesDirectory.exists()) {
                    if (!eventFilesDirectory.mkdirs()) {
                        String msg = "Erro na criação do diretório de eventos '"
                                + eventFilesDirectory.getAbsolutePath() + "'.";
                        logger.info(msg);
                        throw new RuntimeException(msg);
                    }
                }
            } catch (Exception ex) {
                throw new RuntimeException("Erro na inicialização do diretório de eventos.", ex);
            }

            try {
                logger.info("Initializing Event Manager");
                eventManager = new EventManager();
                // The event manager works in the events directory, uses the shared cache and is
                // limited by the configured maximum number of event files. It is flushed once
                // right after opening.
                eventManager.open(eventFilesDirectory, cacheProvider, configuration.getMaxEventFiles());
                eventManager.flush();
                logger.info("Event Manager initialized.");
            } catch (Exception ex) {
                throw new RuntimeException("Error opening Event Manager.", ex);
            }

            try {
                logger.info("Initializing Task Controller");
                // Created after the event manager, which it receives. The permissions come from
                // getPermissionsInfo, which reads only the configuration and so works before
                // started is true.
                taskController = new TaskController(eventManager, getPermissionsInfo());

                for (ExecutionContextImpl executionContext : executionContextMap.values()) {
                    Model model = executionContext.getModel();
                    // Schedules carried by an upgraded model get that model's id and are handed to
                    // the controller. They are enabled only when isUpgradedOnlineStatus is TRUE; a
                    // null status counts as disabled.
                    if (model.getJobFlows().getUpgradedTaskSchedules() != null) {
                        for (TaskSchedule upgradedTaskSchedule : model.getJobFlows()
                                .getUpgradedTaskSchedules()) {
                            upgradedTaskSchedule.setModelId(model.getId());
                            if (model.isUpgradedOnlineStatus() != null && model.isUpgradedOnlineStatus()) {
                                upgradedTaskSchedule.setEnabled(true);
                            } else {
                                upgradedTaskSchedule.setEnabled(false);
                            }
                            taskController.registerUpgradedTaskSchedule(upgradedTaskSchedule);
                        }
                    }

                    try {
                        // Every loaded context gets the controller, even one whose optimize fails
                        // below.
                        executionContext.setTaskController(taskController);

                        // optimize can throw InvalidNodeException. The model then stays in
                        // executionContextMap but is not registered with the controller, the error
                        // is logged, and start() continues. Any other exception aborts start().
                        model.optimize();
                        taskController.registerContext(executionContext);
                    } catch (InvalidNodeException ex) {
                        logger.log(
                                Level.SEVERE,
                                "The model '" + model.getName() + "' is invalid and was not "
                                        + "registered.", ex);
                    }
                }

                logger.info("Task Controller initialized.");
            } catch (Exception ex) {
                throw new RuntimeException("Error initializing Task Controller.", ex);
            }

            try {
                // The management thread shares the event manager and session manager created above
                // and is named after the engine.
                managementThread = new ManagementThread(configuration.getEngineName(), eventManager, sessionManager);
                managementThread.start();
                logger.info("Management Thread initialized.");
            } catch (Exception ex) {
                throw new RuntimeException("Error initializing Management Thread.", ex);
            }

            // Reached only when every step above succeeded.
            started = true;

            logger.info("The engine is running.");
        } catch (Exception ex) {
            String msg = "Erro na inicialização do engine '" + configuration.getEngineName() + "'.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Maps a persistence name to <modelsRoot>/<name> and rejects any name whose canonical path is
     * not strictly below the root. "sales" resolves to <root>/sales, while "../x", "." or an empty
     * name canonicalize to the root or outside it and throw IllegalArgumentException. The
     * separator is appended to the root so that a sibling such as <root>2 cannot pass a plain
     * prefix test.
     */
    private File resolveModelDirectory(final String persistenceName) throws IOException {
        File modelDir = new File(modelsRootDirectory, persistenceName);
        String rootPath = modelsRootDirectory.getCanonicalPath();
        String modelPath = modelDir.getCanonicalPath();
        if (!modelPath.startsWith(rootPath + File.separator)) {
            throw new IllegalArgumentException("Nome de persistência inválido: '" + persistenceName + "'.");
        }
        return modelDir;
    }

    /**
     * Loads the model metadata from its directory and runs Model.upgrade on it. Load failures keep
     * their checked types, while upgrade failures of any kind become a RuntimeException.
     */
    private MetaData createNewMetaDataInstance(final File modelDir) throws XmlException, IOException, IncompatibleXmlSchemaVersionException {
        MetaData metaData = MetaData.loadInstance(modelDir);

        try {
            metaData.getModel().upgrade();
        } catch (Exception ex) {
            throw new RuntimeException("Erro no processo de upgrade do modelo.", ex);
        }
        return metaData;
    }

    /**
     * Orderly shutdown in this order: close sessions, close the task controller, shut down
     * embedded storages, cancel the management thread and wait up to 10 s, close the event
     * manager, close the cache provider, clear the model map. A TasksAreRunningException is logged
     * as a warning and rethrown unchanged, and started stays true. Any other failure becomes
     * EngineException. If the engine is not started, it only logs.
     */
    public void stop() throws TasksAreRunningException, EngineException {

        logger.info("Stopping engine");
        logMaxJvmSize();

        if (started) {
            try {
                logger.info("Closing active sessions");
                sessionManager.closeAllSessions();

                logger.info("Unregistering models from task controller");
                taskController.close();

                // Runs after the task controller is closed and before the model map is cleared,
                // because it iterates over that map.
                shutdownAllEmbeddedStorages();

                logger.info("Canceling management thread");
                managementThread.cancel();

                try {
                    logger.info("Waiting management thread end");
                    // join waits at most 10 000 ms. If the thread is still alive afterwards,
                    // shutdown goes on without it, and an interruption is only logged.
                    managementThread.join(10 * 1000);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error waiting for management thread's death.",
                            ex);
                }

                logger.info("Closing event manager");
                eventManager.close();

                logger.info("Closing cache provider");
                cacheProvider.close();

                // Cleared last, after shutdownAllEmbeddedStorages has iterated over the contexts.
                executionContextMap.clear();

                started = false;

                logger.info("Engine stopped.");
            } catch (TasksAreRunningException ex) {
                logger.warning(ex.getMessage());
                logger.warning("The engine was not stopped.");
                throw ex;
            } catch (Exception ex) {
                String msg = "Erro ao parar engine.";
                logger.log(Level.SEVERE, msg, ex);
                throw new EngineException(msg, ex);
            }
        } else {
            logger.info("The engine was already stopped.");
        }
    }

    /**
     * Forced shutdown. Sessions and the task controller are halted rather than closed, and there
     * is no separate TasksAreRunningException branch, so every failure becomes EngineException.
     * Embedded storages, the management thread and the event manager are handled as in stop().
     * When the engine is not started, it only logs.
     */
    public void halt() throws EngineException {

        logger.info("Halting engine");

        if (started) {
            try {

                logger.info("Halting active sessions");
                sessionManager.haltAllSessions();

                logger.info("Halting task controller");
                taskController.halt();

                shutdownAllEmbeddedStorages();

                logger.info("Canceling management thread");
                managementThread.cancel();

                try {
                    // Same bounded 10 s wait as in stop(). A failure while waiting is logged, not
                    // thrown.
                    managementThread.join(10 * 1000);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error waiting for management thread's death.",
                            ex);
                }

                logger.info("Closing vvent manager");
                eventManager.close();

                executionContextMap.clear();

                started = false;

                logger.info("Server stopped.");
            } catch (Exception ex) {
                String msg = "Erro ao interromper funcionamento do engine.";
                logger.log(Level.SEVERE, msg, ex);
                throw new EngineException(msg, ex);
            }
        } else {
            logger.info("The server was already stopped.");
        }
    }

    /**
     * Best effort: each embedded storage is shut down on its own, and a failure is only logged, so
     * one model cannot keep the others' storages open.
     */
    private void shutdownAllEmbeddedStorages() {
        for (ExecutionContext executionContext : executionContextMap.values()) {
            if (executionContext.getModel().getStorage() != null
                    && executionContext.getModel().getStorage().isEmbedded()) {
                try {
                    shutdownEmbeddedStorage(executionContext);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Builds a new StorageManager from the model's storage node through ManagerFactory and starts
     * the embedded storage for this context. Only isEmbedded is tested here, so callers must check
     * that the storage node is non-null. RuntimeException and StorageException are rewrapped with
     * the model name.
     */
    private void startEmbeddedStorage(final ExecutionContext executionContext)  {
        Model model = executionContext.getModel();
        if (!model.getStorage().isEmbedded()) {
            throw new IllegalArgumentException("The storage for model '" + model.getName() + "' is not embedded.");
        }

        logger.log(Level.FINE, "Starting embedded storage for model ''{0}''", model.getName()
        );

        try {
            StorageManager storageManager = (StorageManager) ManagerFactory
                    .newInstance(model.getStorage());
            storageManager.startEmbeddedStorage(executionContext);
        } catch (RuntimeException | StorageException ex) {
            throw new RuntimeException("Error starting embedded storage for model '" + model.getName() + "'.", ex);
        }

        logger.log(Level.FINE, "Embedded storage for model ''{0}'' started.", model.getName());
    }

    /**
     * Counterpart of startEmbeddedStorage with the same precondition and wrapping. Each call uses
     * a fresh StorageManager from ManagerFactory.
     */
    private void shutdownEmbeddedStorage(final ExecutionContext executionContext)  {
        Model model = executionContext.getModel();
        if (!model.getStorage().isEmbedded()) {
            throw new IllegalArgumentException("The storage for model '" + model.getName() + "' is not embedded.");
        }

        logger.log(Level.FINE, "Shutting down embedded storage for model ''{0}''", model.getName()
        );

        try {
            StorageManager storageManager = (StorageManager) ManagerFactory
                    .newInstance(model.getStorage());
            storageManager.shutdownEmbeddedStorage(executionContext);
        } catch (RuntimeException | StorageException ex) {
            throw new RuntimeException("Error shutting down embedded storage for model '" + model.getName() + "'.", ex);
        }

        logger.log(Level.FINE, "Embedded storage for model ''{0}'' shutted down.", model.getName());
    }

    /**
     * Used only for internal storage. createNewModel and updateModel call it when the model state
     * has no entry for the storage node.
     */
    private void createStorage(final ExecutionContext executionContext)  {
        Model model = executionContext.getModel();
        if (!model.getStorage().isInternal()) {
            throw new IllegalArgumentException("The storage for model '" + model.getName() + "' is not internal.");
        }

        logger.log(Level.FINE, "Creating storage for model ''{0}''", model.getName());

        try {
            StorageManager storageManager = (StorageManager) ManagerFactory
                    .newInstance(model.getStorage());
            storageManager.createStorage(executionContext);
        } catch (RuntimeException | StorageException ex) {
            throw new RuntimeException("Error creating storage for model '" + model.getName() + "'.", ex);
        }

        logger.log(Level.FINE, "Storage for model ''{0}'' created.", model.getName());
    }

    /**
     * Looks up the model by id and removes its internal storage. Unlike the other model methods,
     * it does not check that the engine is started. Every failure, including an unknown id or
     * storage that is not internal, surfaces as EngineException.
     */
    public void clearStorageData(final String modelId) throws EngineException {
        try {
            ExecutionContextImpl executionContext = executionContextMap
                    .get(modelId);
            clearStorageData(executionContext);
        } catch (Exception ex) {
            throw new EngineException("Erro ao remover dados do armazenamento.", ex);
        }
    }

    /**
     * Removes the internal storage through StorageManager.removeStorage. removeModel uses it, and
     * so does createNewModel when rolling back a storage it created itself.
     */
    private void clearStorageData(final ExecutionContext executionContext)  {
        Model model = executionContext.getModel();
        if (!model.getStorage().isInternal()) {
            throw new IllegalArgumentException("The storage for model '" + model.getName() + "' is not internal.");
        }

        logger.log(Level.FINE, "Removing storage for model ''{0}''", model.getName());

        try {
            StorageManager storageManager = (StorageManager) ManagerFactory
                    .newInstance(model.getStorage());
            storageManager.removeStorage(executionContext);
        } catch (RuntimeException | StorageException ex) {
            throw new RuntimeException("Error removing storage for model '" + model.getName() + "'.", ex);
        }

        logger.log(Level.FINE, "Storage for model ''{0}'' removed.", model.getName());
    }

    /**
     * Raises an unchecked exception. Each caller's catch turns it into an EngineException.
     */
    private void checkUserManager() {
        if (userManager == null) {
            throw new RuntimeException("Not allowed.");
        }
    }

    /**
     * Authenticates through UserManager after an optional client version check. Rejected
     * credentials are logged as a warning and return null instead of throwing. A
     * VersionMismatchException propagates unchanged. Any other failure, including disabled
     * authentication, becomes an EngineException that carries only a message, with no cause
     * attached.
     */
    public UserInfo login(final UserLogin userLogin) throws EngineException {
        try {
            checkUserManager();

            // When CoreConstants.VERSION is still the literal "${project.version}" text, the check
            // is skipped. Otherwise a client that sends a core version must send exactly the
            // engine's; a client that sends none is let through.
            if (!CoreConstants.VERSION.equals("${project.version}")) {
                if (userLogin.getCoreVersion() != null && !userLogin.getCoreVersion().equals(CoreConstants.VERSION)) {
                    logger.log(Level.WARNING, "Tentativa de autenticação com a versão incorreta ''{0}''.", userLogin.getCoreVersion());
                    throw new VersionMismatchException();
                }
            }

            return userManager.authenticateUser(userLogin);
        } catch (InvalidLoginException ex) {
            logger.log(Level.WARNING, "Usuário/senha inválidos.", ex);
        } catch (VersionMismatchException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Falha na autenticação do usuário.", ex);
            throw new EngineException("Falha na autenticação do usuário.");
        }
        return null;
    }

    /**
     * Returns UserManager's group snapshot. Every failure, a disabled user manager included, is
     * logged and wrapped.
     */
    public ListMap<UserGroup> getUserGroups() throws EngineException {
        try {
            checkUserManager();

            return userManager.getGroupsSnapshot();
        } catch (Exception ex) {
            String msg = "Erro na obtenção das informações de grupos de usuários.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Returns UserManager's user snapshot, with the same wrapping as getUserGroups.
     */
    public ListMap<UserInfo> getUserInfos() throws EngineException {
        try {
            checkUserManager();

            return userManager.getUsersSnapshot();
        } catch (Exception ex) {
            String msg = "Erro na obtenção das informações de usuários.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Returns the same UserInfo it received. An EngineException from UserManager passes through
     * unchanged, and any other exception is wrapped.
     */
    public UserInfo addUser(final UserInfo user, final String password)
            throws EngineException {
        try {
            checkUserManager();

            userManager.addUser(user, password);

            return user;
        } catch (EngineException ex) {
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na adição do usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Only EngineException and RuntimeException are handled. The first passes through and the
     * second is wrapped, so updateUser can raise nothing else that is checked.
     */
    public UserInfo updateUser(final UserInfo user) throws EngineException {
        try {
            checkUserManager();

            userManager.updateUser(user);

            return user;
        } catch (EngineException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            String msg = "Erro na atualização do usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Same pass-through and wrapping as updateUser.
     */
    public void updateUserPassword(final String userId, final String newPassword) throws EngineException {
        try {
            checkUserManager();

            userManager.updateUserPassword(userId, newPassword);
        } catch (EngineException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            String msg = "Erro na atualização da senha do usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Every failure is wrapped in a new EngineException, including an EngineException raised by
     * UserManager.
     */
    public void removeUser(final String userId) throws EngineException {
        try {
            checkUserManager();

            userManager.removeUser(userId);
        } catch (Exception ex) {
            String msg = "Erro na remoção do usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Wraps every failure, like removeUser.
     */
    public void addUserGroup(final UserGroup group) throws EngineException {
        try {
            checkUserManager();

            userManager.addGroup(group);
        } catch (Exception ex) {
            String msg = "Erro na adição do grupo de usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Wraps every failure, like removeUser.
     */
    public void updateUserGroup(final UserGroup group) throws EngineException {
        try {
            checkUserManager();

            userManager.updateGroup(group);
        } catch (Exception ex) {
            String msg = "Erro na atualização do grupo de usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Unlike addUserGroup and updateUserGroup, this passes an EngineException through unchanged.
     */
    public void removeUserGroup(final String groupId) throws EngineException {
        try {
            checkUserManager();

            userManager.removeGroup(groupId);
        } catch (EngineException ex) {
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na remoção do grupo de usuário.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Checks that id, name and persistence name are unused, then creates the model directory,
     * builds the context, creates internal storage when needed, verifies the storage, writes the
     * model and model-state files and registers the model. On failure it undoes, in order, the
     * storage and model directory this call created and any data directory for the id, then
     * rethrows. It does not take modelLock.
     */
    public ModelResult createNewModel(final Model model) throws InvalidStateEngineException,
            EngineException {
        // modelDirectoryCreated and managedStorageCreated record what this call itself created, so
        // those two rollback steps leave pre-existing items alone.
        File modelDir = null;
        File dataModelDir = null;
        ExecutionContextImpl executionContext = null;
        boolean managedStorageCreated = false;
        boolean modelDirectoryCreated = false;

        try {

            logger.info("Creating new model with name '" + model.getName() + "'");

            checkStarted();

            // A duplicate id is a plain failure that ends up wrapped in EngineException. Name and
            // persistence-name clashes raise ModelNameExistsException.
            if (executionContextMap.containsKey(model.getId())) {
                throw new RuntimeException("Já existe um modelo com o Id '" + model.getId() + "'.");
            }

            Iterator<ExecutionContextImpl> executionContextIterator = executionContextMap.values()
                    .iterator();
            while (executionContextIterator.hasNext()) {
                ExecutionContextImpl existentExecutionContext = executionContextIterator.next();
                // Both comparisons use case-sensitive String.equals, so "Sales" and "sales" do not
                // clash here.
                if (existentExecutionContext.getModel().getName().equals(model.getName())) {
                    throw new ModelNameExistsException("Já existe um modelo com o nome '"
                            + model.getName() + "'.");
                }
                if (existentExecutionContext.getModel().getPersistenceName().equals(model.getPersistenceName())) {
                    throw new ModelNameExistsException("Já existe um modelo com o nome de persistência '"
                            + model.getPersistenceName() + "'.");
                }
            }

            validateModelAgainstLicense(model);

            // The directory must not exist yet. mkdir creates only the last level, since the
            // models root was already prepared by the constructor.
            modelDir = resolveModelDirectory(model.getPersistenceName());
            if (modelDir.exists()) {
                throw new RuntimeException("Não foi possível criar o modelo pois já existe um diretório com o nome '" + model.getPersistenceName() + "'.");
            }

            if (!modelDir.mkdir()) {
                throw new RuntimeException("Erro na criação do diretório '" + modelDir.getAbsolutePath() + "' de "
                        + "armazenamento do modelo.");
            }
            modelDirectoryCreated = true;

            // MetaData is built in memory only. Nothing is written to disk until createModelFile
            // and createModelStateFile below.
            MetaData metaData = MetaData.newDefaultInstance(model, modelDir);

            // The data directory is computed here, so any failure from this point on also deletes
            // <dataDirectory>/<modelId> if it exists.
            dataModelDir = getDataDirectoryForModel(model.getId());

            // These are the same paths that getDatabaseDirectoryForModel and
            // getDataFlowDirectoryForModel return, built from dataModelDir.
            File databaseDir = new File(dataModelDir, DEFAULT_DATABASE_DIR_NAME);
            File dataFlowDir = new File(dataModelDir, DEFAULT_DATAFLOW_DIR_NAME);
            executionContext = new ExecutionContextImpl(configuration.getWorkDirectory(), backupDirectory,
                    fileRepository, metaData, modelDir, databaseDir,
                    new DataFlowRepositoryImpl(metaData.getModel(), dataFlowDir), cacheProvider);

            executionContext.setTaskController(taskController);

            // Internal storage is created only when the model state has no entry for the storage
            // node, and it is then flagged for rollback.
            if (model.getStorage().isInternal()) {
                if (!hasNodeState(metaData.getModelState(), model.getStorage())) {
                    createStorage(executionContext);
                    managedStorageCreated = true;
                }
            }

            // optimize can throw InvalidNodeException, which leads to the generic rollback path
            // and a wrapped EngineException.
            metaData.getModel().optimize();

            // verify runs on a new StorageManager that is neither opened nor closed here. Its
            // failure is wrapped in an EngineException that keeps the storage's own message.
            StorageManager storageManager = (StorageManager) ManagerFactory
                    .newInstance(model.getStorage());
            try {
                storageManager.verify(executionContext);
            } catch (Exception ex) {
                throw new EngineException(ex.getMessage(), ex);
            }

            // The files are written only after the storage has been verified, so a failed
            // verification leaves no model file on disk.
            metaData.createModelFile();
            metaData.createModelStateFile();

            // The context goes into the map first and is then registered with the task controller.
            executionContextMap.put(executionContext.getId(), executionContext);
            taskController.registerContext(executionContext);

            ModelInfo modelInfo = getModelInfoFromMetaData(metaData);

            logger.info("Model '" + model.getName() + "' created.");

            // The model exists whatever the notification outcome. WEB_NOT_UPDATED covers both a
            // failed notification and having no web server URL configured.
            boolean webServerNotified = false;
            if (webServerUrl != null) {
                webServerNotified = notifyWebServerAboutModelUpdate();
            }
            if (webServerNotified) {
                return new ModelResult(modelInfo, ModelResultStatus.OK);
            } else {
                return new ModelResult(modelInfo, ModelResultStatus.WEB_NOT_UPDATED);
            }
        } catch (EngineException ex) {
            // Both catch branches perform the same rollback. They differ only in whether the
            // exception is rethrown unchanged or wrapped.
            String msg = "Erro na criação do modelo.";
            logger.log(Level.SEVERE, msg, ex);
            if (managedStorageCreated) {
                safeRemoveManagedStorageOnModelCreation(executionContext);
            }
            if (modelDirectoryCreated) {
                safeRemoveModelDirectoryOnModelCreation(model, modelDir);
            }
            safeRemoveDataModelDirectory(dataModelDir, model);
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na criação do modelo.";
            logger.log(Level.SEVERE, msg, ex);
            if (managedStorageCreated) {
                safeRemoveManagedStorageOnModelCreation(executionContext);
            }
            if (modelDirectoryCreated) {
                safeRemoveModelDirectoryOnModelCreation(model, modelDir);
            }
            safeRemoveDataModelDirectory(dataModelDir, model);
            throw new EngineException(msg, ex);
        }
    }

    private void validateModelAgainstLicense(final Model model) {
    }

    /**
     * ModelState.getNodeState cria o estado que falta, então a ausência do estado é vista nos
     * filhos do estado do modelo.
     */
    private static boolean hasNodeState(final ModelState modelState, final Node node) {
        // A linear scan of the direct children by node id. For storage id "s1" and children ["m1",
        // "s1"] it returns true at index 1, and an empty state returns false.
        for (int i = 0; i < modelState.getChildCount(); i++) {
            if (modelState.getChild(i).getId().equals(node.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rollback helper. Failures are logged and never thrown, so the caller reports the original
     * creation error.
     */
    private void safeRemoveManagedStorageOnModelCreation(final ExecutionContext executionContext) {
        try {
            clearStorageData(executionContext);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error removing embedded storage for model '"
                    + executionContext.getModel().getName() + "' that could not be created.", ex);
        }
    }

    private void safeShutdownEmbeddedStorageOnModelCreation(final ExecutionContext executionContext) {
        try {
            shutdownEmbeddedStorage(executionContext);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error shutting down embedded storage for model  '"
                    + executionContext.getModel().getName() + "' that could not be created.", ex);
        }
    }

    /**
     * Deletes the whole model directory tree. Errors are only logged.
     */
    private void safeRemoveModelDirectoryOnModelCreation(final Model model, final File modelDir) {
        try {
            if (modelDir != null && modelDir.exists()) {
                FileUtil.deleteDirectory(modelDir);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error removing directory '" + modelDir.getAbsolutePath() + "' for model '"
                    + model.getName() + "' that could not be created.", ex);
        }
    }

    /**
     * Called on every creation failure, even when nothing was created yet. If the failure happened
     * before dataModelDir was computed, the argument is null and nothing happens.
     */
    private void safeRemoveDataModelDirectory(final File dataModelDirectory, final Model model) {
        try {
            if (dataModelDirectory != null && dataModelDirectory.exists()) {
                FileUtil.deleteDirectory(dataModelDirectory);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error removing data directory '" + dataModelDirectory.getAbsolutePath() + "' " +
                    "for model '"
                    + model.getName() + "' that could not be created.", ex);
        }
    }

    /**
     * Under modelLock: unregisters the model from the task controller, deletes its model file,
     * removes any internal storage, drops the model from the map and from DataFlowSentinel, then
     * deletes the model and data directories. The returned status reflects only the web server
     * notification. InvalidStateEngineException is rethrown unchanged and everything else is
     * wrapped.
     */
    public ModelResultStatus removeModel(final String modelId) throws InvalidStateEngineException,
            EngineException {

        synchronized (modelLock) {
            try {
                logger.info("Removing model with id '" + modelId + "'");

                checkStarted();

                ExecutionContextImpl executionContext = executionContextMap.get(modelId);

                // Unregistration comes before any file or storage is touched.
                if (taskController.isContextRegistered(executionContext)) {
                    taskController.unregisterContext(executionContext);
                }

                // File.delete reports failure by returning false, not by throwing, so a false
                // result is turned into an error here.
                if (!executionContext.getMetaData().getModelFile().delete()) {
                    throw new RuntimeException("Não foi possível remover o arquivo '"
                            + executionContext.getMetaData().getModelFile().getAbsolutePath() + "'");
                }

                // External storage is left in place. Only internal storage is removed.
                if (executionContext.getModel().getStorage() != null
                        && executionContext.getModel().getStorage().isInternal()) {
                    clearStorageData(executionContext);
                }

                executionContextMap.remove(modelId);

                DataFlowSentinel.getInstance().removeModel(executionContext);

                // FileUtil.deleteDirectory removes the whole model directory tree after the model
                // has left the map.
                FileUtil.deleteDirectory(executionContext.getModelDirectory());

                // The data directory may be missing, for example when no internal database or
                // dataflow data was ever written for this id.
                File dataModelDir = getDataDirectoryForModel(modelId);
                if (dataModelDir.exists()) {
                    FileUtil.deleteDirectory(dataModelDir);
                }

                logger.info(
                        "Model '" + executionContext.getModel().getName() + "' with id '" + modelId + "' " +
                                "removed.");

                boolean webServerNotified = false;
                if (webServerUrl != null) {
                    webServerNotified = notifyWebServerAboutModelUpdate();
                }
                if (webServerNotified) {
                    return ModelResultStatus.OK;
                } else {
                    return ModelResultStatus.WEB_NOT_UPDATED;
                }
            } catch (InvalidStateEngineException ex) {
                String msg = "Erro na remoção do modelo.";
                logger.log(Level.SEVERE, msg, ex);
                throw ex;
            } catch (Exception ex) {
                String msg = "Erro na remoção do modelo.";
                logger.log(Level.SEVERE, msg, ex);
                throw new EngineException(msg, ex);
            }
        }
    }

    /**
     * Builds a new list with one ModelInfo per loaded context, in the iteration order of the
     * concurrent map, without sorting.
     */
    public ListMap<ModelInfo> getModelInfos() throws InvalidStateEngineException, EngineException {
        try {
            checkStarted();

            ListMap<ModelInfo> modelInfos = new ArrayListMap<>();

            for (ExecutionContextImpl executionContextImpl : executionContextMap
                    .values()) {

                modelInfos.add(getModelInfoFromMetaData(executionContextImpl.getMetaData()));
            }
            return modelInfos;
        } catch (InvalidStateEngineException ex) {
            String msg = "Erro na obtenção das informações dos modelos.";
            logger.log(Level.SEVERE, msg, ex);
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na obtenção das informações dos modelos.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Summarizes id, name, removal protection and model-state version. needsUpdate is true if the
     * state says so or the model is invalid. For example, a valid model whose state flag is still
     * set after a failed updateModel reports true.
     */
    private ModelInfo getModelInfoFromMetaData(final MetaData metaData) {
        ModelInfo modelInfo = new ModelInfo(metaData.getModel().getId(),
                metaData.getModel().getName(), metaData.getModel().isRemovalProtected(),
                metaData.getModelState().getVersion());
        boolean needsUpdate = (metaData.getModelState().needsUpdate() || !metaData.getModel().isValid());
        modelInfo.setNeedsUpdate(needsUpdate);
        return modelInfo;
    }

    /**
     * Delegates to the event manager. InvalidStateEngineException passes through unchanged and
     * other failures are wrapped.
     */
    public ListMap<EventHeader> getEventHeaders() throws InvalidStateEngineException,
            EngineException {
        try {
            checkStarted();

            return eventManager.getEventHeaders();
        } catch (InvalidStateEngineException ex) {
            String msg = "Erro na obtenção dos headers dos eventos.";
            logger.log(Level.SEVERE, msg, ex);
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na obtenção dos headers dos eventos.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * An unknown id returns null rather than throwing.
     */
    public ModelInfo getModelInfo(final String modelId) throws InvalidStateEngineException,
            EngineException {
        try {
            checkStarted();

            ExecutionContextImpl executionContextImpl = executionContextMap.get(modelId);
            if (executionContextImpl == null) {
                return null;
            }

            return getModelInfoFromMetaData(executionContextImpl.getMetaData());
        } catch (InvalidStateEngineException ex) {
            String msg = "Erro na obtenção das informações de um modelo.";
            logger.log(Level.SEVERE, msg, ex);
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na obtenção das informações de um modelo.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Returns whatever the context's getModel gives. An unknown id returns null.
     */
    public Model getModel(final String modelId) throws InvalidStateEngineException,
            EngineException {
        try {
            checkStarted();

            ExecutionContextImpl executionContextImpl = executionContextMap.get(modelId);
            if (executionContextImpl == null) {
                return null;
            }

            return executionContextImpl.getModel();
        } catch (InvalidStateEngineException ex) {
            String msg = "Erro na obtenção do modelo.";
            logger.log(Level.SEVERE, msg, ex);
            throw ex;
        } catch (Exception ex) {
            String msg = "Erro na obtenção do modelo.";
            logger.log(Level.SEVERE, msg, ex);
            throw new EngineException(msg, ex);
        }
    }

    /**
     * Replaces a loaded model under modelLock, using the model-state version as an optimistic
     * lock. Once the model-state file has been saved with needsUpdate set, a later failure that is
     * not an EngineException is reported as a partial update carrying the latest ModelInfo.
     * needsUpdate is cleared only after the storage structure has been updated. startTask refuses
     * models that still need an update.
     */
    public ModelResult updateModel(final Model model, final int version) throws InvalidStateEngineException,
            TasksAreRunningException, EngineException {

        synchronized (modelLock) {
            ModelInfo updatedModelInfo = null;
            try {
                logger.log(Level.INFO, "Updating model ''{0}''", model.getName());

                checkStarted();

                // Name and persistence-name clashes are checked against every other model. The
                // model being updated may keep its own names.
                Iterator<ExecutionContextImpl> executionContextIterator = executionContextMap.values()
                        .iterator();
                while (executionContextIterator.hasNext()) {
                    ExecutionContextImpl executionContextImpl = executionContextIterator.next();
                    if (!executionContextImpl.getId().equals(model.getId())) {
                        if (executionContextImpl.getModel().getName().equals(model.getName())) {
                            throw new ModelNameExistsException("Já existe um modelo com "
                                    + "o nome '" + model.getName() + "'.");
                        }
                        if (executionContextImpl.getModel().getPersistenceName().equals(model.getPersistenceName())) {
                            throw new ModelNameExistsException("Já existe um modelo com "
                                    + "o nome de persistência '" + model.getPersistenceName() + "'.");
                        }
                    }
                }

                validateModelAgainstLicense(model);


                try {
                    // An unknown id fails at the next line and is wrapped as a generic
                    // EngineException, because updatedModelInfo is still null.
                    ExecutionContextImpl executionContext = executionContextMap.get(model.getId());
                    MetaData metaData = executionContext.getMetaData();

                    // For example, two clients both read version 7. The first update succeeds and
                    // the stored version becomes 8, so the second, still sending 7, is rejected.
                    if (version != metaData.getModelState().getVersion()) {
                        throw new RuntimeException("Versão incorreta do modelo, verifique se o mesmo está sendo" +
                                " atualizado simultaneamente por outro usuário.");
                    }

                    boolean persistenceNameChanged = false;

                    // Compared with the persistence name of the model currently held in metaData,
                    // before setModel replaces it.
                    if (!model.getPersistenceName().equals(metaData.getModel().getPersistenceName())) {
                        persistenceNameChanged = true;
                    }

                    // optimize runs on the incoming model before anything is changed. An
                    // InvalidNodeException here becomes the "model is invalid" EngineException
                    // with nothing modified.
                    model.optimize();

                    // The context stays unregistered from the task controller for the rest of the
                    // update.
                    if (taskController.isContextRegistered(executionContext)) {
                        taskController.unregisterContext(executionContext);
                    }

                    // The current directory is derived from the old persistence name.
                    File modelDir = new File(modelsRootDirectory, metaData.getModel().getPersistenceName());

                    //altera o persistenceNamespace atualizando o diretório do arquivo
                    if (persistenceNameChanged) {
                        // The new directory must not exist yet. After a successful rename, the
                        // metadata's model file and directory both point at the new location.
                        File newModelDir = resolveModelDirectory(model.getPersistenceName());
                        if (newModelDir.exists()) {
                            logger.log(Level.SEVERE, "Não foi possível atualizar o caminho do modelo para ''{0}'' pois já existe um diretório com este nome.",
                                    newModelDir.getAbsolutePath());
                            throw new RuntimeException("Não foi possível atualizar o caminho do modelo.");
                        } else {
                            boolean ok = modelDir.renameTo(newModelDir);
                            if (!ok) {
                                logger.log(Level.SEVERE, "Não foi possível atualizar o caminho do modelo para ''{0}''.",
                                        newModelDir.getAbsolutePath());
                                throw new RuntimeException("Não foi possível atualizar o caminho do modelo.");
                            } else {
                                metaData.setModelFile(newModelDir);
                                modelDir = newModelDir;
                                metaData.setModelDir(modelDir);
                            }
                        }
                    }

                    // estado NeedsUpdate como True pois ainda ocorrerá alterações no modelo
                    metaData.getModelState().setNeedsUpdate(true);
                    // incrementa versao atual do modelo será atualizada
                    metaData.getModelState().increaseVersion();

                    // From here on updatedModelInfo is non-null, which switches the outer catch to
                    // partial-update reporting.
                    saveModelStateMetaData(metaData);
                    updatedModelInfo = getModelInfoFromMetaData(metaData);

                    // The old storage is shut down only when the storage node id changes and the
                    // old storage was embedded.
                    if (!metaData.getModel().getStorage().getId().equals(model.getStorage().getId())
                            && metaData.getModel().getStorage().isEmbedded()) {
                        shutdownEmbeddedStorage(executionContext);
                    }

                    // The in-memory model is replaced before its file is written, so the model
                    // file on disk changes only after the state file already shows needsUpdate.
                    metaData.setModel(model);

                    saveModelMetaData(metaData);
                    updatedModelInfo = getModelInfoFromMetaData(metaData);

                    // Intermediate dataflow data is purged right after the new model is saved.
                    executionContext.getDataFlowRepository().purgeInvalidIntermediateData();

                    // Internal storage is created only when the model state has no entry for the
                    // new storage node, so an existing internal storage keeps its data.
                    if (model.getStorage().isInternal()
                            && !hasNodeState(metaData.getModelState(), model.getStorage())) {
                        createStorage(executionContext);
                    }

                    // A new StorageManager is built from the storage node now held by metaData.
                    // The finally block below always closes it.
                    StorageManager storageManager = (StorageManager) ManagerFactory
                            .newInstance(metaData.getModel().getStorage());
                    try {
                        // updateStorageName is called only for internal storage.
                        if (model.getStorage().isInternal()) {
                            storageManager.updateStorageName(executionContext);
                        }

                        // updateStructure runs on the open storage. When it succeeds, the context
                        // is registered again inside this block.
                        storageManager.open(executionContext);
                        try {
                            logger.log(Level.FINE, "Updating storage structure for "
                                            + "model ''{0}''",
                                    metaData.getModel().getName());

                            storageManager.updateStructure();

                            logger.log(Level.FINE, "Storage structure for model ''{0}'' "
                                    + "updated.", metaData.getModel().getName());

                            taskController.registerContext(executionContext);
                        } catch (Exception ex) {
                            // If the structure update fails, the state file is saved again, still
                            // with needsUpdate true, and updatedModelInfo is refreshed before the
                            // exception propagates. A FieldTypeChangedSummaryException therefore
                            // reaches the outer catch as a
                            // FieldTypeChangedPartialModelUpdateException.
                            try {
                                saveModelStateMetaData(metaData);
                                updatedModelInfo = getModelInfoFromMetaData(metaData);
                            } catch (Exception innerEx) {
                                logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                            }
                            throw ex;
                        }

                        // estado NeedsUpdate como False pois não ocorrerão mais atualizações
                        metaData.getModelState().setNeedsUpdate(false);

                        // needsUpdate is cleared and saved only after a successful structure
                        // update.
                        saveModelStateMetaData(metaData);
                        updatedModelInfo = getModelInfoFromMetaData(metaData);
                    } finally {
                        safeCloseStorageManager(storageManager);
                    }

                    // Guarded so the context is registered with the task controller at most once.
                    if (!taskController.isContextRegistered(executionContext)) {
                        taskController.registerContext(executionContext);
                    }

                    logger.log(Level.INFO, "Model ''{0}'' updated.", model.getName());

                    boolean webServerNotified = false;
                    if (webServerUrl != null) {
                        webServerNotified = notifyWebServerAboutModelUpdate();
                    }
                    if (webServerNotified) {
                        return new ModelResult(updatedModelInfo, ModelResultStatus.OK);
                    } else {
                        return new ModelResult(updatedModelInfo, ModelResultStatus.WEB_NOT_UPDATED);
                    }
                } catch (TasksAreRunningException ex) {
                    // Any TasksAreRunningException raised during the update is replaced by one
                    // whose message says the model cannot be updated while tasks are running.
                    throw new TasksAreRunningException("O modelo não pode ser atualizado, pois"
                            + " existem tarefas sendo executadas no momento.");
                } catch (InvalidNodeException ex) {
                    // An InvalidNodeException becomes an EngineException, which the outer catch
                    // logs and rethrows without partial-update reporting.
                    throw new EngineException(
                            "Não foi possível atualizar o modelo, pois o mesmo encontra-se inválido.", ex);
                }
            } catch (EngineException ex) {
                String msg = "Erro na atualização do modelo.";
                logger.log(Level.SEVERE, msg, ex);
                throw ex;
            } catch (Exception ex) {
                // Only failures that are not EngineException arrive here. If the state file was
                // already saved, the caller is told to save again and receives the latest
                // ModelInfo. A FieldTypeChangedSummaryException keeps its origin field and changed
                // fields.
                if (updatedModelInfo != null) {
                    String msg = "Erro na atualização. O modelo foi parcialmente atualizado e será necessário "
                            + "salvá-lo novamente.";
                    logger.log(Level.SEVERE, msg, ex);
                    if (ex instanceof FieldTypeChangedSummaryException) {
                        throw new FieldTypeChangedPartialModelUpdateException(msg,
                                ((FieldTypeChangedSummaryException) ex).getOriginField(),
                                ((FieldTypeChangedSummaryException) ex).getChangedFields(),
                                updatedModelInfo, ex);
                    } else {
                        throw new PartialModelUpdateException(msg, updatedModelInfo, ex);
                    }
                }
                String msg = "Erro na atualização do modelo.";
                logger.log(Level.SEVERE, msg, ex);
                throw new EngineException(msg, ex);
            }
        }
    }

    /**
     * Sends an HTTP GET, HttpURLConnection's default method, to a fixed path under the configured
     * base URL, with 5-second connect and read timeouts. Only status 200 counts as success. Every
     * other outcome is logged as a warning and returns false, so the model operations themselves
     * never fail because of the web server.
     */
    private boolean notifyWebServerAboutModelUpdate() {
        boolean webNotified = false;
        // The fixed path is appended to the configured URL exactly as it is.
        String urlString = webServerUrl + "/jalvelio-web/api/model-updated.xhtml";

        try {
            URL url = new URL(urlString);
            logger.log(Level.FINE, "Calling ''{0}''", urlString);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(WEB_SERVER_NOTIFY_TIMEOUT);
            httpURLConnection.setReadTimeout(WEB_SERVER_NOTIFY_TIMEOUT);
            // getResponseCode is where the connection is actually made, so the timeouts above must
            // be set before this call.
            int responseCode = httpURLConnection.getResponseCode();
            logger.log(Level.FINE, "Call to ''{0}'' returned code {1}", new Object[]{
                    urlString, responseCode});
            if (responseCode != 200) {
                throw new RuntimeException("Call returned code " + responseCode);
            }
            webNotified = true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to notify web server '"
                    + webServerUrl + "' about the updated model.", ex);
        }
        return webNotified;
    }

    /**
     * Writes only the model-state file. Checked and unchecked failures become a RuntimeException
     * that names the state file and the model.
     */
    private void saveModelStateMetaData(final MetaData metaData) {
        logger.log(Level.FINE, "Saving metadata file ''{0}''", metaData
                .getModelFile().getAbsolutePath());

        try {
            metaData.updateModelStateFile();
        } catch (XmlException | IOException | RuntimeException ex) {
            throw new RuntimeException("Error saving modelstate metadata file '"
                    + metaData.getModelStateFile().getAbsolutePath()
                    + "' for model '" + metaData.getModel().getName() + "'.", ex);
        }

        logger.log(Level.FINE, "Modelstate metadata file ''{0}'' saved.", metaData
                .getModelStateFile().getAbsolutePath());
    }

    /**
     * Writes only the model file, with the same wrapping as saveModelStateMetaData.
     */
    private void saveModelMetaData(final MetaData metaData) {
        logger.log(Level.FINE, "Saving model metadata file ''{0}''", metaData
                .getModelFile().getAbsolutePath());

        try {
            metaData.updateModelFile();
        } catch (XmlException | IOException | RuntimeException ex) {
            throw new RuntimeException("Error saving metadata file '"
                    + metaData.getModelFile().getAbsolutePath() + "' for model '" + metaData.getModel().getName() +
                    "'" +
                    ".", ex);

        }

        logger.log(Level.FINE, "Model metadata file ''{0}'' saved.", metaData.getModelFile()
                .getAbsolutePath());
    }

    /**
     * Refuses to start a task on an invalid model or while its state needs an update. Otherwise it
     * delegates to the task controller and returns the ticket that cancelTask accepts. An
     * EngineException is logged and rethrown unchanged, and any other failure is wrapped.
     */
    public String startTask(final String modelId, final String taskId, final TaskConfig taskConfig)
            throws InvalidStateEngineException, JobGroupNotAllowedException,
            ParallelTasksNotAllowedException, EngineException {

        try {
            checkStarted();

            // An unknown model id fails at the next line and is wrapped in the generic task-start
            // EngineException.
            ExecutionContextImpl executionContext = executionContextMap.get(modelId);

            if (!executionContext.getModel().isValid()) {
                throw new EngineException("O modelo encontra-se inválido e precisa ser atualizado.");
            }

            // This flag stays set after an interrupted updateModel, which blocks tasks until the
            // model is saved again successfully.
            if (executionContext.getMetaData().getModelState().needsUpdate()) {
                throw new EngineException("O modelo precisa ser atualizado.");
            }

            TaskInfo taskInfo = taskController.startTask(modelId, taskId, taskConfig);

            logger.info("Started task '" + taskInfo.getName() + "' of model '"
                    + executionContext.getModel().getName() + "' with ticket '"
                    + taskInfo.getTicket() + "'.");

            return taskInfo.getTicket();
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error starting task with id '" + taskId + "' of model with id '" + modelId + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error starting task with id '" + taskId + "' fo model with id '" + modelId + "'.", ex);
            throw new EngineException("Erro na inicialização da tarefa.", ex);
        }
    }

    /**
     * Only sends a cancel request. The log records that the request was received, not that the
     * task ended.
     */
    public void cancelTask(final String taskTicket) throws InvalidStateEngineException, TaskNotRunningException,
            EngineException {
        try {
            checkStarted();

            TaskInfo taskInfo = taskController.cancelTask(taskTicket);

            logger.info("Task '" + taskInfo.getName() + "' on model '" + taskInfo.getSource()
                    + "' received cancel request.");
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error sending cancel request to task with ticket '" + taskTicket + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error sending cancel request to task with ticket '" + taskTicket + "'.", ex);
            throw new EngineException("Erro no cancelamento da tarefa.", ex);
        }
    }

    /**
     * Same as cancelTask(String), but also passes the model id to the task controller.
     */
    public void cancelTask(final String modelId, final String taskTicket) throws InvalidStateEngineException, TaskNotRunningException,
            EngineException {
        try {
            checkStarted();

            TaskInfo taskInfo = taskController.cancelTask(modelId, taskTicket);

            logger.info("Task '" + taskInfo.getName() + "' on model '" + taskInfo.getSource()
                    + "' received cancel request.");
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error sending cancel request to task with ticket '" + taskTicket + "' on model " +
                    "with id '"
                    + modelId + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error sending cancel request to task with ticket '" + taskTicket + "' on model " +
                    "with id '"
                    + modelId + "'.", ex);
            throw new EngineException("Erro no cancelamento da tarefa.", ex);
        }
    }

    /**
     * An unknown ticket returns null. Otherwise the event info is paired with the current time,
     * taken as the snapshot moment.
     */
    public EventSnapshot getEventSnapshot(final String ticket) throws InvalidStateEngineException, EngineException {
        try {
            checkStarted();

            EventInfo eventInfo = eventManager.getEventInfo(ticket);
            if (eventInfo == null) {
                return null;
            } else {
                return new EventSnapshot(eventInfo, new Date());
            }
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error getting event info with ticket '" + ticket + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting event info with ticket '" + ticket + "'.", ex);
            throw new EngineException("Erro na obtenção dos dados do evento.", ex);
        }
    }

    /**
     * Finds the model through operation.getModelId, builds an executor with
     * OperationExecutorFactory and returns its result through an unchecked cast to T. Because of
     * erasure, a wrong T shows up as a ClassCastException in the caller, not here.
     */
    public <T extends OperationResult> T executeOperation(final Operation operation) throws InvalidStateEngineException, EngineException {
        try {
            checkStarted();

            ExecutionContextImpl executionContext = executionContextMap.get(operation.getModelId());

            logger.fine("Executing operation '" + operation.getName() + "' on model '" + executionContext.getModel().getName() + "'");

            OperationExecutor executor = OperationExecutorFactory.newInstance(executionContext, operation);
            T result = (T) executor.execute();

            logger.fine("Operation '" + operation.getName() + "' on model '" + executionContext.getModel().getName() + "' completed.");
            return result;
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error executing operation '" + operation.getName() + "' on model with id '" +
                    operation.getModelId() + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error executing operation '" + operation.getName() + "' on model with id '" +
                    operation.getModelId() + "'.", ex);
            throw new EngineException("Erro na execução da operação '" + operation.getName() + "'.", ex);
        }
    }

    /**
     * Reads selected field values of one element row by key. The field ids are validated against
     * the element before the storage is opened. Values come back in the order of fieldsToLoadIds;
     * for example, ids ["name", "age"] give {nameValue, ageValue}. Returns null when no row
     * matches. The outer finally closes the storage manager on every path.
     */
    public Object[] loadElement(final String modelId, final String elementId, final String[] fieldsToLoadIds,
                                final Object keyValue) throws EngineException {

        StorageManager storageManager = null;
        try {

            try {

                checkStarted();

                ExecutionContextImpl executionContext = executionContextMap.get(modelId);
                // The cast expects the id to name an Element. Any other node type fails with a
                // ClassCastException, which is wrapped below.
                Element element = (Element) executionContext.getModel().getNodeRegistry().getNode(elementId);

                if (element == null) {
                    throw new RuntimeException("Unknown element id: " + elementId);
                }

                List<ElementField> fieldsToLoad = new ArrayList<>();

                // Any single unknown field id aborts the call before storage is touched.
                for (String fieldId : fieldsToLoadIds) {
                    ElementField field = element.getFieldById(fieldId);

                    if (field == null) {
                        throw new RuntimeException("Unknown field id: " + fieldId);
                    }

                    fieldsToLoad.add(field);
                }

                storageManager = (StorageManager) ManagerFactory.newInstance(executionContext.getModel()
                        .getStorage());
                storageManager.open(executionContext);

                ElementData elementData = storageManager.loadElement(element, fieldsToLoad,
                        keyValue);

                Object[] fieldValues = null;

                if (elementData != null) {
                    int fieldCount = fieldsToLoad.size();

                    fieldValues = new Object[fieldCount];

                    for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                        // Each field is looked up again in elementData by its requested id, so
                        // position i of the result always holds fieldsToLoadIds[i].
                        ElementField field = elementData.getAvailableFields().getById(fieldsToLoadIds[fieldIndex]);
                        fieldValues[fieldIndex] = elementData.getFieldValue(field);
                    }
                }

                return fieldValues;
            } catch (EngineException ex) {
                logger.log(Level.SEVERE, "Error loading element with id '" + elementId + "' on model with id '" +
                        modelId + "'.", ex);
                throw ex;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error loading element with id '" + elementId + "' on model with id '" +
                        modelId + "'.", ex);
                throw new EngineException("Erro na carga dos valores do elemento.", ex);
            }
        } finally {
            safeCloseStorageManager(storageManager);
        }
    }

    /**
     * Null-safe close used in finally blocks. Close errors are only logged, so they never replace
     * the method's own result or exception.
     */
    private void safeCloseStorageManager(final StorageManager storageManager) {
        if (storageManager != null) {
            try {
                storageManager.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Erro closing storageManager.", ex);
            }
        }
    }

    /**
     * Same lookup and validation as loadElement, but returns a MemoryData holding the key value
     * and every field in elementData.getAvailableFields(), not just the requested list. Returns
     * null when no row matches.
     */
    public MemoryData loadElementData(final String modelId, final String elementId, final String[] fieldsToLoadIds,
                                      final Object keyValue) throws EngineException {

        StorageManager storageManager = null;
        try {

            try {

                checkStarted();

                ExecutionContextImpl executionContext = executionContextMap.get(modelId);
                Element element = (Element) executionContext.getModel().getNodeRegistry().getNode(elementId);

                if (element == null) {
                    throw new RuntimeException("Unknown element id: " + elementId);
                }

                List<ElementField> fieldsToLoad = new ArrayList<>();

                for (String fieldId : fieldsToLoadIds) {
                    ElementField field = element.getFieldById(fieldId);

                    if (field == null) {
                        throw new RuntimeException("Unknown field id: " + fieldId);
                    }

                    fieldsToLoad.add(field);
                }

                storageManager = (StorageManager) ManagerFactory.newInstance(executionContext.getModel()
                        .getStorage());
                storageManager.open(executionContext);

                ElementData elementData = storageManager.loadElement(element, fieldsToLoad,
                        keyValue);


                MemoryData data = null;

                if (elementData != null) {

                    data = new MemoryData();
                    data.setKeyValue(elementData.getKeyValue());

                    for (ElementField field : elementData.getAvailableFields()) {
                        data.setFieldValue(field, elementData.getFieldValue(field));
                    }
                }

                return data;
            } catch (EngineException ex) {
                logger.log(Level.SEVERE, "Error loading element data with id '" + elementId + "' on model with id '" +
                        modelId + "'.", ex);
                throw ex;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error loading element with id '" + elementId + "' on model with id '" +
                        modelId + "'.", ex);
                throw new EngineException("Erro na carga dos dados do elemento.", ex);
            }
        } finally {
            safeCloseStorageManager(storageManager);
        }
    }

    /**
     * Opens a session on the model named in the config and returns its ticket. getSessionDataInfo
     * and endSession use that ticket to find the session.
     */
    public String startSession(final SessionConfig sessionConfig) throws InvalidStateEngineException, EngineException {
        try {
            checkStarted();

            ExecutionContextImpl executionContext = executionContextMap.get(sessionConfig.getModelId());

            Session loadSession = sessionManager.openSession(sessionConfig, executionContext);
            String loadTicket = loadSession.getTicket();

            logger.fine("Started session '" + loadSession.getName() + "' with id '" + loadTicket + "' on model '" +
                    executionContext.getModel().getName() + "'.");

            return loadTicket;
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error starting session on model with id '" + sessionConfig.getModelId() + "'.",
                    ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error starting session on model with id '" + sessionConfig.getModelId() + "'.",
                    ex);
            throw new EngineException("Erro na inicialização da sessão.", ex);
        }
    }

    /**
     * An unknown ticket is an error here and gets wrapped, unlike getEventSnapshot, which returns
     * null. The result is an unchecked cast to T.
     */
    public <T extends DataInfo> T getSessionDataInfo(final String sessionTicket) throws InvalidStateEngineException,
            EngineException {
        try {
            checkStarted();

            Session loadSession = sessionManager.getSession(sessionTicket);
            if (loadSession == null) {
                throw new RuntimeException("Unknown load ticket: " + sessionTicket);
            }

            return (T) loadSession.getDataInfo();
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error getting results from load session '" + sessionTicket + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting results from load session '" + sessionTicket + "'.", ex);
            throw new EngineException("Erro na obtenção dos dados da sessão.", ex);
        }
    }

    /**
     * Closes the session through the session manager. An EngineException passes through unchanged
     * and any other failure is wrapped.
     */
    public void endSession(final String sessionTicket) throws InvalidStateEngineException, EngineException {
        try {
            checkStarted();

            sessionManager.closeSession(sessionTicket);

            logger.fine("Closed load session '" + sessionTicket + "'.");
        } catch (EngineException ex) {
            logger.log(Level.SEVERE, "Error closing load session '" + sessionTicket + "'.", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error closing load session '" + sessionTicket + "'.", ex);
            throw new EngineException("Erro na fechamento da sessão.", ex);
        }
    }

    /**
     * A java.nio NoSuchFileException becomes a NoSuchFileServiceException carrying the missing
     * path from its message. Everything else, including a stopped engine, becomes an
     * EngineException.
     */
    public List<FileInfo> listRepositoryFiles(final String pathPattern, final FileScope fileScope,
                                              final int maxFileCount) throws NoSuchFileServiceException,
            EngineException {

        try {
            checkStarted();

            return fileRepository.listFileInfos(pathPattern, fileScope, maxFileCount);
        } catch (java.nio.file.NoSuchFileException ex) {
            throw new NoSuchFileServiceException("O diretório não existe: '" + ex.getMessage() + "'");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error listing repository files.", ex);
            throw new EngineException("Erro na listagem de arquivos do repositório.", ex);
        }
    }

    /**
     * Resolves a repository-relative path to a file-system Path and returns a
     * RepositoryStreamFactory built from the requested path and the resolved path string.
     */
    public RepositoryStreamFactory getRepositoryStreamFactory(final String filePath)
            throws EngineException {

        try {
            checkStarted();

            java.nio.file.Path path = fileRepository.getPath(filePath);
            return new RepositoryStreamFactory(filePath, path.toString());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting repository file.", ex);
            throw new EngineException("Erro na obtenção do arquivo do repositório.", ex);
        }
    }

    /**
     * A missing file becomes a NoSuchFileServiceException that names the requested path. Any other
     * failure is wrapped.
     */
    public void deleteRepositoryFile(final String filePath) throws NoSuchFileServiceException,
            EngineException {
        try {
            checkStarted();

            fileRepository.deleteFile(filePath);
        } catch (java.nio.file.NoSuchFileException ex) {
            throw new NoSuchFileServiceException("O arquivo '" + filePath + "' não existe.");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error deleting repository file.", ex);
            throw new EngineException("Erro na exclusão do arquivo do repositório.", ex);
        }
    }

    /**
     * Delegates to the repository. A stopped engine surfaces as a wrapped EngineException, not as
     * false.
     */
    public boolean repositoryFileExists(final String filePath) throws EngineException {
        try {
            checkStarted();

            return fileRepository.fileExists(filePath);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error checking if repository file exists.", ex);
            throw new EngineException(
                    "Erro na verificação de existência do arquivo do repositório.", ex);
        }
    }

    /**
     * Missing and already-existing targets map to the service exceptions.
     * FileAlreadyExistsServiceException is thrown without being declared, so it must be unchecked
     * or a subtype of a declared exception.
     */
    public void renameRepositoryFile(final String filePath, final String newName)
            throws NoSuchFileServiceException, EngineException {
        try {
            checkStarted();

            fileRepository.renameFile(filePath, newName);
        } catch (java.nio.file.NoSuchFileException ex) {
            throw new NoSuchFileServiceException("O arquivo/diretório não existe: '"
                    + ex.getMessage() + "'");
        } catch (java.nio.file.FileAlreadyExistsException ex) {
            throw new FileAlreadyExistsServiceException("O arquivo/diretório já existe: '"
                    + ex.getMessage() + "'");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error renaming repository file.", ex);
            throw new EngineException("Erro na renomeação do arquivo do repositório.", ex);
        }
    }

    /**
     * Same translation as renameRepositoryFile. NoSuchFileException covers both a missing source
     * and a missing target directory.
     */
    public void moveRepositoryFile(final String sourcePath, final String targetPath) throws NoSuchFileServiceException,
            EngineException {
        try {
            checkStarted();

            fileRepository.moveFile(sourcePath, targetPath);
        } catch (java.nio.file.NoSuchFileException ex) {
            throw new NoSuchFileServiceException(
                    "O arquivo/diretório de origem ou o diretório de destino não existe: '" + ex.getMessage() + "'");
        } catch (java.nio.file.FileAlreadyExistsException ex) {
            throw new FileAlreadyExistsServiceException("O arquivo/diretório já existe: '"
                    + ex.getMessage() + "'");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error moving repository file.", ex);
            throw new EngineException("Erro ao mover o arquivo do repositório.", ex);
        }
    }

    /**
     * An existing file or directory at the path becomes a FileAlreadyExistsServiceException. Every
     * other failure is wrapped.
     */
    public void createRepositoryDirectory(final String directoryPath)
            throws FileAlreadyExistsServiceException, EngineException {
        try {
            checkStarted();

            fileRepository.createDirectory(directoryPath);
        } catch (java.nio.file.FileAlreadyExistsException ex) {
            throw new FileAlreadyExistsServiceException("O arquivo/diretório já existe: '"
                    + ex.getMessage() + "'");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error creating repository directory.", ex);
            throw new EngineException(
                    "Erro na criação de diretório no repositório.", ex);
        }
    }

    /**
     * Delegates to the repository. Every failure is wrapped.
     */
    public RepositoryInfo getRepositoryInfo() throws EngineException {
        try {
            checkStarted();

            return fileRepository.getRepositoryInfo();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting repository info.", ex);
            throw new EngineException("Erro na obtenção de informações do repositório.", ex);
        }
    }

    /**
     * Joins each schedule from the task controller with its model and task to build display info,
     * including the task's small icon path. Schedules whose model is not loaded are skipped. The
     * task is found by id in the model's node registry and cast to Task.
     */
    public ListMap<TaskScheduleInfo> getTaskScheduleInfos() throws EngineException {
        try {
            checkStarted();

            ListMap<TaskScheduleInfo> taskScheduleInfos = new ArrayListMap<>();

            for (TaskSchedule taskSchedule : taskController.getTaskSchedules()) {
                ExecutionContextImpl executionContext = executionContextMap.get(taskSchedule.getModelId());
                if (executionContext != null) {
                    Model model = executionContext.getModel();
                    Task task = (Task) model.getNodeRegistry().getNode(taskSchedule.getTaskId());

                    TaskScheduleInfo taskScheduleInfo = new TaskScheduleInfo(
                            taskSchedule.getId(), model.getId(), model.getName(), task.getId(),
                            task.getName(), taskSchedule.getDescription(), taskSchedule.isEnabled(),
                            task.getIconPath(IconType.SMALL));
                    taskScheduleInfos.add(taskScheduleInfo);
                }
            }

            return taskScheduleInfos;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting task schedules.", ex);
            throw new EngineException("Erro na obtenção dos agendamentos.", ex);
        }
    }

    /**
     * Delegates to the task controller. Every failure, a stopped engine included, is wrapped.
     */
    public TaskSchedule getTaskSchedule(final String taskScheduleId) throws EngineException {
        try {
            checkStarted();

            return taskController.getTaskSchedule(taskScheduleId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting task schedule.", ex);
            throw new EngineException("Erro na obtenção do agendamento.", ex);
        }
    }

    /**
     * Returns whatever TaskScheduleInfo the task controller produces for the saved schedule.
     */
    public TaskScheduleInfo saveTaskSchedule(final TaskSchedule taskSchedule) throws EngineException {
        try {
            checkStarted();

            return taskController.saveTaskSchedule(taskSchedule);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error saving task schedule.", ex);
            throw new EngineException("Erro na gravação do agendamento.", ex);
        }
    }

    /**
     * Delegates to the task controller. Every failure is wrapped.
     */
    public void removeTaskSchedule(final String taskScheduleId) throws EngineException {
        try {
            checkStarted();

            taskController.removeTaskSchedule(taskScheduleId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error removing task schedule.", ex);
            throw new EngineException("Erro na remoção de agendamento.", ex);
        }
    }

    /**
     * Copies five license values (expiration date, max memory, and the schedule, parallel-task and
     * job-group flags) into a new EnginePermissionsInfo. It needs no started engine, which lets
     * start() pass it to the TaskController.
     */
    public EnginePermissionsInfo getPermissionsInfo() throws EngineException {
        try {
            EnginePermissionsInfo permissionsInfo = new EnginePermissionsInfo(
                    configuration.getPermissions().getExpirationDate(),
                    configuration.getPermissions().getMaxMemory(),
                    configuration.getPermissions().isScheduleAllowed(),
                    configuration.getPermissions().isParallelTasksAllowed(),
                    configuration.getPermissions().isJobGroupAllowed());
            return permissionsInfo;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting license info.", ex);
            throw new EngineException("Erro na obtenção das informações da licença.", ex);
        }
    }

    /**
     * Builds an InternalDatabaseConnection of the configured type, wrapped in a NodeSerializer. It
     * needs no started engine. Invalid or unsupported types raise a RuntimeException rather than
     * the declared EngineException.
     */
    public NodeSerializer<InternalDatabaseConnection> getNewInternalDatabaseConnection()
            throws EngineException {
        DatabaseType databaseType;
        try {
            // Enum.valueOf is case-sensitive and needs the exact constant name. An unknown name
            // raises IllegalArgumentException, which is rethrown with the configured value, and a
            // null name raises NullPointerException.
            databaseType = DatabaseType.valueOf(configuration.getInternalDatabase());
        } catch (IllegalArgumentException ex) {
            throw new RuntimeException("Invalid internal database type: " + configuration.getInternalDatabase());
        }
        // A valid DatabaseType must also be one of the types InternalDatabaseConnection supports.
        if (!InternalDatabaseConnection.getPossibleDatabaseTypes().contains(databaseType)) {
            throw new RuntimeException("Unsupported internal database type: " + configuration.getInternalDatabase());
        }

        InternalDatabaseConnection internalConnection = new InternalDatabaseConnection();
        internalConnection.setDatabaseType(databaseType);
        NodeSerializer<InternalDatabaseConnection> nodeSerializer = new NodeSerializer<>(internalConnection);
        return nodeSerializer;
    }

}
