/*
 * Runs two tests against a local PostgreSQL server reached with the URL, user and password in
 * serverAvailable; when that connection cannot be opened, assumeTrue marks them as skipped rather
 * than failed. The first creates a model stored in PostgreSQL, runs a ModelBackup task with
 * storage backup enabled and checks that a non-empty database.bak file was written. The second
 * runs the SQL that PostgreSqlSqlBuilder generates to change a number column into a text column
 * and checks that the stored value keeps its digits.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.ModelBackup;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.engine.TestEngine;
import com.jalvelio.platform.runtime.RuntimeConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Modelo no PostgreSQL interno (configuração padrão: localhost:5432, appuser) e backup com pg_dump;
 * ignorado quando esse servidor não está disponível.
 */
class PostgreSqlStorageProviderTest {

    @TempDir
    File work;

    @Test
    void modelDatabaseIsCreatedAndBackedUpWithPgDump() throws Exception {
        assumeTrue(serverAvailable(), "PostgreSQL interno indisponível");
        try (TestEngine engine = new TestEngine(work, DatabaseType.POSTGRESQL)) {
            // Set before the model is created and saved, so the backup run reads this PostgreSQL
            // home folder from the runtime configuration.
            RuntimeConfig.getInstance().putString("runtime.storage.postgreSqlHome", "/usr/bin");
            Model model = engine.newModel("jalvelio_teste_pg");
            engine.addEntity(model, "Cliente", "Codigo");
            ModelBackup backup = engine.addTask(model, ModelBackup.class, "Backup");
            backup.setStorageBackupEnabled(true);
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, backup).getStatus());
            // The backup file is looked for inside the first entry of work/backup, in a folder
            // named after the model; if no backup folder was written, listFiles returns null and
            // the next line fails.
            File[] days = new File(work, "backup").listFiles();
            assertTrue(new File(days[0], "jalvelio_teste_pg/database.bak").length() > 0);
            // Removes the model through the service at the end, since the PostgreSQL server keeps
            // its data after the temp folder is gone.
            engine.service.removeModel(model.getId());
        }
    }

    @Test
    void numberColumnChangedToTextKeepsItsDigits() throws Exception {
        assumeTrue(serverAvailable(), "PostgreSQL interno indisponível");
        JdbcElementTable table = new JdbcElementTable();
        table.setName("jalvelio_teste_numero");
        JdbcColumn column = new JdbcColumn();
        column.setName("valor");
        column.setType(FieldType.NUMBER);
        // Asks for the change from NUMBER to STRING with length 20; the test expects 123.45 stored
        // as double precision to read back as the text 123.45.
        String sql = new PostgreSqlSqlBuilder().getAlterTableColumnTypeSql(table, column, FieldType.STRING, 20);

        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "appuser", "CHANGE_ME");
             Statement st = conn.createStatement()) {
            // A temporary table lives only in this connection's session and is dropped when it
            // closes; its name matches table.setName so the generated ALTER statement applies to
            // it.
            st.execute("create temporary table jalvelio_teste_numero (valor double precision)");
            st.execute("insert into jalvelio_teste_numero values (123.45)");
            st.execute(sql);
            ResultSet rs = st.executeQuery("select valor from jalvelio_teste_numero");
            assertTrue(rs.next());
            assertEquals("123.45", rs.getString(1));
        }
    }

    /**
     * Any exception, whether the driver is missing, the server is down or the login is refused,
     * counts as not available.
     */
    private static boolean serverAvailable() {
        try {
            DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "appuser", "CHANGE_ME").close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
