/*
 * Tests FTP tasks and the FTP service against an in-process Apache FtpServer on a free local port.
 * The server has one user with write permission whose home is a given directory. The first test
 * builds a model with an FTP connection, a download task pulling .txt files from the server root
 * into a local directory, and an upload task pushing .txt files from an outbox to the root. It
 * saves the model, runs each task and checks the file contents arrived. The second test uses
 * CommonsNetFtpService directly and expects downloading an absent file to throw FtpException. Each
 * server is stopped in finally.
 */
package com.jalvelio.platform.runtime.connection.ftp;

import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.connection.ftp.FtpConnection;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.FtpDownload;
import com.jalvelio.platform.core.node.task.FtpUpload;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.engine.TestEngine;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Download e upload contra um servidor FTP local (Apache FtpServer). */
class FtpTasksTest {

    @TempDir
    File work;

    @Test
    void downloadAndUploadFiles() throws Exception {
        int port;
        // The port is found free and then released, so the FTP listener can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try (TestEngine engine = new TestEngine(work)) {
            // The server's home lies inside the engine's work directory, made by mkdir, so the
            // engine is opened before the server starts.
            File home = engine.mkdir("ftp");
            File local = engine.mkdir("local");
            File outbox = engine.mkdir("saida");
            Files.writeString(new File(home, "remoto.txt").toPath(), "remoto");
            Files.writeString(new File(outbox, "envio.txt").toPath(), "envio");
            FtpServer server = startServer(home, port);
            try {
                Model model = engine.newModel("ftp");
                FtpConnection connection = NodeBuilder.createDefaultInstance(FtpConnection.class);
                connection.setName("Servidor");
                connection.setHost("localhost");
                connection.setPort(port);
                connection.setUserName("jalvelio");
                connection.setPassword("segredo");
                model.getConnections().getFtpConnections().add(connection);
                FtpDownload download = engine.addTask(model, FtpDownload.class, "Baixar");
                download.setFtpConnection(connection);
                // Download runs before upload, so at that moment the home holds only remoto.txt;
                // envio.txt reaches the home only in the upload step.
                download.setFtpPathPattern("/*.txt");
                download.setLocalDirectory(local.getPath());
                FtpUpload upload = engine.addTask(model, FtpUpload.class, "Enviar");
                upload.setFtpConnection(connection);
                upload.setLocalPathPattern(new File(outbox, "*.txt").getPath());
                upload.setFtpDirectory("/");
                // The connection and both tasks exist only in the local model until this save
                // sends them to the engine.
                engine.save(model);

                assertEquals(EventStatus.SUCCESS, engine.run(model, download).getStatus());
                assertEquals("remoto", Files.readString(new File(local, "remoto.txt").toPath()));
                assertEquals(EventStatus.SUCCESS, engine.run(model, upload).getStatus());
                assertEquals("envio", Files.readString(new File(home, "envio.txt").toPath()));
            } finally {
                server.stop();
            }
        }
    }

    @Test
    void downloadOfMissingRemoteFileFails() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Here the server's home is the temporary directory itself, which holds no ausente.txt.
        FtpServer server = startServer(work, port);
        try {
            FtpService service = new CommonsNetFtpService(new FtpServiceOptions());
            service.connectAndLogin("localhost", "jalvelio", "segredo", port);
            try {
                assertThrows(FtpException.class,
                        () -> service.downloadFile(new FtpFile("/", "ausente.txt"), new File(work, "ausente.txt")));
            } finally {
                // Disconnect runs in finally so the session is closed before the server stops,
                // whether the assertion passes or not.
                service.disconnect();
            }
        } finally {
            server.stop();
        }
    }

    private static FtpServer startServer(File home, int port) throws Exception {
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("jalvelio");
        user.setPassword("segredo");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission is what lets the upload store envio.txt in the home directory.
        user.setAuthorities(List.of(new WritePermission()));
        // The single user is saved into the manager before the factory is given it.
        users.save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        // The listener on the chosen port is registered under the name "default".
        factory.addListener("default", listener.createListener());
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
