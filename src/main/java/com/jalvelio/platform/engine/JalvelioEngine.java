/*
 * Starts the remote engine from a working directory. It loads the optional engine.properties file
 * and the runtime module, and applies the license file when it exists and has not expired. It then
 * builds an EngineConfiguration and starts the engine service. Next it creates an SSL RMI registry
 * and exports the service on the same port under SERVICE_NAME. main ties stop to a JVM shutdown
 * hook, and a failed start ends the process with status 1.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.license.core.License;
import com.jalvelio.license.core.LicenseManager;
import com.jalvelio.platform.core.engine.TasksAreRunningException;
import com.jalvelio.platform.core.engine.rmi.EngineServiceRemote;
import com.jalvelio.platform.runtime.JalvelioRuntimeModule;
import com.jalvelio.platform.util.EnvironmentUtil;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import com.jalvelio.platform.util.ssl.SimpleSslRMIClientSocketFactory;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * Classe para inicialização do <b>Jalvelio Engine</b> remoto, acessado pelo Jalvelio Studio por RMI
 * sobre SSL. O certificado do servidor vem do key store indicado por
 * {@code -Djavax.net.ssl.keyStore} e {@code -Djavax.net.ssl.keyStorePassword}.
 */
public class JalvelioEngine {

    private static final Logger logger = Logger.getLogger(JalvelioEngine.class.getName());

    public static final String APP_NAME = "Jalvelio Engine";
    public static final String SERVICE_NAME = "EngineService";
    public static final String CONFIG_FILE_NAME = "engine.properties";
    public static final String LICENSE_FILE_NAME = "jalvelio.lic";
    public static final int DEFAULT_PORT = 1976;

    /**
     * Kept so that stop can shut down and unexport exactly what start published.
     */
    private final EngineServiceRemoteImpl engineService;
    private final Registry registry;

    private JalvelioEngine(EngineServiceRemoteImpl engineService, Registry registry) {
        this.engineService = engineService;
        this.registry = registry;
    }

    /**
     * Inicialização do engine.
     *
     * @param args diretório de trabalho (opcional, padrão {@code ~/Jalvelio Engine}).
     */
    public static void main(String[] args) {
        // Only the first argument is used; with no argument the directory is "Jalvelio Engine"
        // under the user's home.
        File workDirectory = args.length > 0 ? new File(args[0]) : new File(EnvironmentUtil.USER_HOME_DIR, APP_NAME);
        try {
            JalvelioEngine engine = start(workDirectory);
            // Registered only after start succeeds, so a failed start never runs stop on a
            // half-built engine.
            Runtime.getRuntime().addShutdownHook(new Thread(engine::stop));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Erro na inicialização do engine.", ex);
            // A non-zero status tells whatever launched the process that the start failed.
            System.exit(1);
        }
    }

    /**
     * Cria e inicia o engine do diretório de trabalho e o publica no registro RMI.
     */
    public static JalvelioEngine start(File workDirectory) throws Exception {
        // The canonical form makes every path below rest on one absolute directory, and mkdirs
        // creates it when it is missing.
        workDirectory = workDirectory.getCanonicalFile();
        workDirectory.mkdirs();

        // Configurações do engine e do runtime.
        Config config = new Config();
        File configFile = new File(workDirectory, CONFIG_FILE_NAME);
        // A missing config file is not an error; every setting then falls back to its default
        // below.
        if (configFile.exists()) {
            config.load(configFile);
        }
        // Loaded with the config before the engine service is built and started.
        ModuleManager.loadModule(JalvelioRuntimeModule.class.getName(), config);

        // A licença só é aplicada quando existe e não está expirada.
        ServerEnginePermissions permissions = new ServerEnginePermissions();
        File licenseFile = new File(workDirectory, LICENSE_FILE_NAME);
        if (licenseFile.exists()) {
            License license = LicenseManager.load(licenseFile);
            // An expired license is ignored, leaving the permissions as a new
            // ServerEnginePermissions has them.
            if (!license.isExpired()) {
                permissions.applyLicense(license);
            }
        }

        EngineConfiguration configuration = new EngineConfiguration(permissions);
        configuration.setEngineName(config.getString("engine.name", APP_NAME));
        // Always on for this engine; it is not read from the config.
        configuration.setAuthenticationEnabled(true);
        configuration.setWorkDirectory(workDirectory);
        configuration.setInternalDatabase(config.getString("engine.internalDatabase", EngineConfiguration.DEFAULT_INTERNAL_DATABASE));
        // Defaults to "files" under the working directory. A configured relative path is resolved
        // against the process's current directory, not the working directory.
        configuration.setFilesDirectory(new File(config.getString("engine.filesDirectory", new File(workDirectory, "files").getPath())));

        EngineServiceRemoteImpl engineService = new EngineServiceRemoteImpl(configuration);
        // The service is started before it is exported, so no remote call reaches it before start
        // returns.
        engineService.start();

        int port = config.getInt("engine.port", DEFAULT_PORT);
        SimpleSslRMIClientSocketFactory csf = new SimpleSslRMIClientSocketFactory();
        SslRMIServerSocketFactory ssf = new SslRMIServerSocketFactory();
        // The registry and the service share one port and the same socket factories; the client
        // factory travels inside the stubs, so clients connect over SSL as well.
        Registry registry = LocateRegistry.createRegistry(port, csf, ssf);
        EngineServiceRemote stub = (EngineServiceRemote) UnicastRemoteObject.exportObject(engineService, port, csf, ssf);
        // rebind replaces any existing binding under this name instead of failing.
        registry.rebind(SERVICE_NAME, stub);

        // The '#' pattern prints the port without grouping separators, e.g. 1976 rather than
        // 1,976.
        logger.log(Level.INFO, "{0} disponível na porta {1,number,#}.", new Object[]{configuration.getEngineName(), port});
        return new JalvelioEngine(engineService, registry);
    }

    /**
     * Para o engine, cancelando as tarefas em execução, e o retira do registro RMI.
     */
    public void stop() {
        try {
            try {
                // A normal stop is tried first; when tasks are still running it throws, and halt
                // ends them instead.
                engineService.stop();
            } catch (TasksAreRunningException ex) {
                engineService.halt();
            }
            // Passing true unexports the service even while calls are in progress, and the
            // registry is unexported after it.
            UnicastRemoteObject.unexportObject(engineService, true);
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (Exception ex) {
            // Errors are logged rather than thrown, so a failure never escapes stop; the steps
            // after a failing one in the try do not run.
            logger.log(Level.SEVERE, "Erro ao parar o engine.", ex);
        }
    }

}
