/*
 * Checks that a column lookup works with the table name the table listing returns. It recreates a
 * scratch database on a local PostgreSQL server and creates a two-column table there. In a
 * TestEngine it builds a model with an external PostgreSQL connection to that database, lists
 * tables through GetSqlTablesOperation, and picks "cliente". It then asks GetSqlColumnsOperation
 * for that table's columns by its complete name, and the columns must come back in declared order.
 * If the first connection or its statements fail, the test is skipped instead of failed.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.node.connection.jdbc.ExternalDatabaseConnection;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlTablesOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlTablesResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Colunas de uma tabela do PostgreSQL (localhost:5432, appuser) pedidas com o nome que a lista de
 * tabelas dá; ignorado quando esse servidor não está disponível.
 */
class PostgreSqlConnectionProviderTest {

    private static final String URL = "jdbc:postgresql://localhost:5432/";

    @TempDir
    File work;

    @Test
    void columnsOfListedTable() throws Exception {
        // The postgres maintenance database is used so the scratch database can be dropped and
        // recreated, clearing what an earlier run left behind. The catch takes any exception, so a
        // failing DROP or CREATE also skips the test.
        try (Connection c = DriverManager.getConnection(URL + "postgres", "appuser", "CHANGE_ME")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS jalvelio_teste_colunas");
            c.createStatement().execute("CREATE DATABASE jalvelio_teste_colunas");
        } catch (Exception ex) {
            // assumeTrue(false) aborts the test as skipped, so no later step runs.
            assumeTrue(false, "PostgreSQL indisponível");
        }
        // This connection is outside the catch, so a failure here fails the test rather than
        // skipping it.
        try (Connection c = DriverManager.getConnection(URL + "jalvelio_teste_colunas", "appuser", "CHANGE_ME")) {
            c.createStatement().execute("CREATE TABLE cliente (codigo INTEGER, nome VARCHAR(40))");
        }
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            ExternalDatabaseConnection connection = NodeBuilder.createDefaultInstance(ExternalDatabaseConnection.class);
            connection.setName("Postgres");
            connection.setDatabaseType(DatabaseType.POSTGRESQL);
            connection.setHost("localhost");
            connection.setPort(5432);
            connection.setUserName("appuser");
            connection.setPassword("CHANGE_ME");
            connection.setDatabaseName("jalvelio_teste_colunas");
            model.getConnections().getJdbcConnections().add(connection);
            engine.save(model);

            GetSqlTablesResult tables = engine.service.executeOperation(new GetSqlTablesOperation(model.getId(), connection.getId()));
            // get() throws NoSuchElementException if the listing has no table named exactly
            // "cliente".
            SqlTable table = tables.getTables().stream().filter(t -> t.getName().equals("cliente")).findFirst().get();
            GetSqlColumnsResult columns = engine.service.executeOperation(
                    new GetSqlColumnsOperation(model.getId(), connection.getId(), table.getCompleteTableName()));
            // Columns are checked by position, so the result must follow the CREATE TABLE order:
            // codigo first, then nome.
            assertEquals("codigo", columns.getColumns().get(0).getName());
            assertEquals("nome", columns.getColumns().get(1).getName());
        }
    }
}
