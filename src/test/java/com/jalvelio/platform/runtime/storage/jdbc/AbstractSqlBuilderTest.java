/*
 * Generates the element select SQL with DerbySqlBuilder for a table that has a subset table and no
 * requested fields, then runs it on an in-memory Derby database to check that only rows whose key
 * appears in the subset table come back.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

/** Consulta de elementos montada pelo construtor de SQL, executada num Derby em memória. */
class AbstractSqlBuilderTest {

    @Test
    void subsetLoadWithoutFieldsReturnsOnlyTheSubsetRows() throws Exception {
        JdbcElementTable table = new JdbcElementTable();
        table.setName("cliente");
        table.setPkColumnName("id");
        JdbcSubsetTable subsetTable = new JdbcSubsetTable();
        subsetTable.setName("cliente_subset");
        subsetTable.setPkColumnName("id");
        // The table names and key column names set above must match the tables created below,
        // since the generated SQL is run against them unchanged.
        String sql = new DerbySqlBuilder().getSelectElementsSql(table, Collections.emptyList(), null, subsetTable, null, false).getSql();

        try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:sqlbuilder;create=true");
             Statement st = conn.createStatement()) {
            st.execute("create table cliente (id bigint)");
            st.execute("create table cliente_subset (id bigint)");
            // With ids 1 and 2 in cliente and only 2 in cliente_subset, the query must yield
            // exactly one row whose first column is 2; this holds although no fields were
            // requested.
            st.execute("insert into cliente values (1), (2)");
            st.execute("insert into cliente_subset values (2)");
            ResultSet rs = st.executeQuery(sql);
            assertTrue(rs.next());
            assertEquals(2L, rs.getLong(1));
            assertFalse(rs.next());
        }
    }
}
