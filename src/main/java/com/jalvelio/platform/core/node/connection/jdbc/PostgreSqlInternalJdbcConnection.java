/*
 * Legacy internal PostgreSQL connection, kept only for reading old models. It is never embedded
 * and never read-only, and it allows names of up to 63 characters.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Conexão antiga com a base de dados interna PostgreSQL, mantida só para a leitura de modelos antigos:
 * JdbcConnectionGroup a converte em InternalDatabaseConnection.
 */
@ClassId("PostgreSqlInternalJdbcConnection")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcConnection_16x16.gif")
@Deprecated
public class PostgreSqlInternalJdbcConnection extends JdbcConnection {

    @Override
    public boolean isEmbedded() {
        // Not embedded even though the database is internal; DatabaseConnection likewise treats
        // only DERBY_EMBEDDED as embedded.
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public int getMaxPersistenceNameLength() {
        return 63;
    }

}
