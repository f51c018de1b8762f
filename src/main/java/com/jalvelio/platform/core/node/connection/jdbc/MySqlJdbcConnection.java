/*
 * Legacy MySQL connection over TCP, kept only for reading old models; it supplies 3306 as the
 * default port for TcpJdbcConnection.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Conexão antiga com o MySQL por TCP, mantida só para a leitura de modelos
 * antigos: JdbcConnectionGroup a converte em ExternalDatabaseConnection.
 */
@ClassId("MySqlJdbcConnection")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcConnection_16x16.gif")
@Deprecated
public class MySqlJdbcConnection extends TcpJdbcConnection {

    @Override
    protected int getDefaultPort() {
        return 3306;
    }

    @Override
    public int getMaxPersistenceNameLength() {
        // Same limit as the MYSQL case in DatabaseConnection, so a converted model keeps its name
        // rules.
        return 64;
    }

}
