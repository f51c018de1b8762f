/*
 * Starts a Derby network server on a free loopback port, creates a database holding one table and
 * a native user, and checks two paths through the engine against it. A SqlCommand task that uses a
 * connection with the right password must insert a row, which is then read back over plain JDBC.
 * The connection test operation must succeed for that connection and fail with Derby's
 * authentication error for a second connection that differs only in its password. The server, the
 * database folder under the temp dir and the engine are shared by both checks, and the server is
 * stopped in the finally block whatever happens.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.node.connection.jdbc.ExternalDatabaseConnection;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.SqlCommand;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.connection.jdbc.TestJdbcConnectionOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.TestJdbcConnectionResult;
import com.jalvelio.platform.engine.TestEngine;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

/** SqlCommand e teste de conexão contra um Derby de rede com usuário e senha. */
class SqlCommandTest {

    @TempDir
    File work;

    @Test
    void sqlCommandRunsAndWrongPasswordIsReported() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port; closing the socket right away
        // releases it so the Derby server can bind to the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String database = new File(work, "ext").getAbsolutePath();
        String url = "jdbc:derby://localhost:" + port + "/" + database;
        // Binding to the loopback address matches the localhost host used in the URL and in every
        // connection built by connection().
        NetworkServerControl server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
        try (TestEngine engine = new TestEngine(work)) {
            server.start(null);
            // start returns before the server accepts connections, so the test polls until it
            // answers.
            waitServer(server);
            try (Connection c = DriverManager.getConnection(url + ";create=true", "DONO", "segredo")) {
                c.createStatement().execute("CREATE TABLE produto (codigo INT)");
                // The table is created before authentication is on, in the schema named after the
                // connecting user, DONO, which is the schema the later insert and select use.
                // Creating a native user with the database owner's name is what turns on NATIVE
                // authentication in Derby.
                c.createStatement().execute("CALL SYSCS_UTIL.SYSCS_CREATE_USER('DONO', 'segredo')");
            }
            // Without this reopening, the connection with the wrong password would still be
            // accepted and the final assertFalse would fail.
            try {
                DriverManager.getConnection(url + ";shutdown=true", "DONO", "segredo");
            } catch (SQLException expected) {
                // 08006: banco fechado, a autenticação NATIVE vale a partir da próxima abertura
            }

            Model model = engine.newModel("vendas");
            // Both connections share port, database path and user and differ only in password, so
            // any difference in outcome comes from authentication alone.
            ExternalDatabaseConnection good = connection(model, "Externo", port, database, "segredo");
            ExternalDatabaseConnection bad = connection(model, "Errado", port, database, "errada");
            SqlCommand command = engine.addTask(model, SqlCommand.class, "Inserir");
            command.setJdbcConnection(good);
            command.setSql("INSERT INTO produto VALUES (7)");
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, command).getStatus());
            // The row is read back over a direct JDBC connection, outside the engine, to prove the
            // insert reached the external database; without create=true this also requires the
            // database to exist.
            try (Connection c = DriverManager.getConnection(url, "DONO", "segredo");
                 ResultSet rs = c.createStatement().executeQuery("SELECT codigo FROM produto")) {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
            }

            TestJdbcConnectionResult ok = engine.service.executeOperation(new TestJdbcConnectionOperation(model.getId(), good.getId()));
            TestJdbcConnectionResult wrong = engine.service.executeOperation(new TestJdbcConnectionOperation(model.getId(), bad.getId()));
            assertTrue(ok.success());
            assertFalse(wrong.success());
            // 08004 is the SQLState Derby uses for a failed authentication; the full stack trace
            // is passed as the failure message so a different error shows up in the report.
            assertTrue(wrong.getError().getStackTraceString().contains("08004"), wrong.getError().getStackTraceString());
        } finally {
            // Runs after the engine has been closed by try-with-resources, and also when an
            // assertion has failed.
            server.shutdown();
        }
    }

    /**
     * Builds a Derby connection node with the fixed user DONO, host localhost and the database's
     * absolute path as its name, registers it in the model's JDBC connections and returns it so
     * its id can be used by the test operation.
     */
    private static ExternalDatabaseConnection connection(Model model, String name, int port, String database, String password) throws Exception {
        ExternalDatabaseConnection connection = NodeBuilder.createDefaultInstance(ExternalDatabaseConnection.class);
        connection.setName(name);
        connection.setDatabaseType(DatabaseType.DERBY);
        connection.setHost("localhost");
        connection.setPort(port);
        connection.setUserName("DONO");
        connection.setPassword(password);
        connection.setDatabaseName(database);
        model.getConnections().getJdbcConnections().add(connection);
        return connection;
    }

    /**
     * Pings up to 100 times with 100 ms between tries, about ten seconds; if the server never
     * answers the method returns quietly and the first connection attempt fails instead.
     */
    private static void waitServer(NetworkServerControl server) throws Exception {
        for (int i = 0; i < 100; i++) {
            try {
                server.ping();
                return;
            } catch (Exception ex) {
                Thread.sleep(100);
            }
        }
    }
}
