/*
 * Starts an engine in this JVM on a free port and drives it over RMI the way a remote client does.
 * First it builds a throwaway RSA key store with the JDK's keytool, points the JSSE key store
 * properties at it, and writes the port, name and internal database into the engine's config file
 * in a fresh work directory. JalvelioEngine.start reads that directory. The test then checks a
 * rejected login, a good login, the engine's reported name, and that a model created remotely is
 * listed back by its id. The engine is stopped in a finally block whatever fails.
 */
package com.jalvelio.platform.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalvelio.platform.app.ssl.AppSslSecurity;
import com.jalvelio.platform.core.engine.rmi.RmiEngineService;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.security.auth.UserLogin;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Engine remoto iniciado por JalvelioEngine numa porta livre, com key store gerado aqui, e
 * acessado como o Studio o acessa (AppSslSecurity e RmiEngineService).
 */
class RemoteEngineTest {

    @TempDir
    File dir;

    @Test
    void loginCreatesAndListsModel() throws Exception {
        File keyStore = new File(dir, "engine.jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "engine", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1",
                "-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        // keytool must exit with 0 before its key store path is handed to the SSL properties,
        // otherwise no key store file was written.
        assertEquals(0, keytool.waitFor());
        // These JSSE properties are process-wide, so they stay set for anything else that runs
        // later in the same JVM.
        System.setProperty("javax.net.ssl.keyStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        AppSslSecurity.initDevelopmentMode();

        int port;
        // Binding port 0 makes the operating system pick a free port, and the socket is closed at
        // once so the engine can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File work = new File(dir, "work");
        work.mkdirs();
        // The name is written with a space and capitals, and the check below expects the service
        // to report it as "engine_teste", so the engine reports a normalised form of the
        // configured name.
        Files.writeString(new File(work, JalvelioEngine.CONFIG_FILE_NAME).toPath(),
                "engine.port=" + port + "\nengine.name=Engine Teste\nengine.internalDatabase=DERBY_EMBEDDED\n");

        JalvelioEngine engine = JalvelioEngine.start(work);
        try {
            // A bad password makes login return null rather than throw, and this uses its own
            // service object so the later successful login starts on a fresh one.
            assertNull(new RmiEngineService("localhost", port).login(new UserLogin("admin", "errada")));

            RmiEngineService service = new RmiEngineService("localhost", port);
            assertEquals("admin", service.login(new UserLogin("admin", "changeme")).getId());
            assertEquals("engine_teste", service.getName());

            Model model = NodeBuilder.createDefaultInstance(Model.class);
            model.setName("Vendas");
            model.setPersistenceName("Vendas");
            // The internal database connection comes from the engine, and that same node is both
            // registered among the model's connections and handed to its storage.
            InternalDatabaseConnection connection = service.getNewInternalDatabaseConnection().getNode();
            model.getConnections().getJdbcConnections().add(connection);
            JdbcStorage storage = NodeBuilder.createDefaultInstance(JdbcStorage.class);
            storage.setJdbcConnection(connection);
            model.setStorage(storage);
            service.createNewModel(model);

            // Looking up by model.getId() after createNewModel shows the engine lists the model
            // under the same id the client-side node holds.
            assertEquals("Vendas", service.getModelInfos().getById(model.getId()).getName());
        } finally {
            engine.stop();
        }
    }
}
