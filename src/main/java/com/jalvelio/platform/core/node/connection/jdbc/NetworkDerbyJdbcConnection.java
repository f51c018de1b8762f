/*
 * Legacy networked Derby connection over TCP, kept only for reading old models; it supplies 1527
 * as the default port for TcpJdbcConnection.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Conexão antiga com o Derby em rede por TCP, mantida só para a leitura de modelos
 * antigos: JdbcConnectionGroup a converte em ExternalDatabaseConnection.
 */
@ClassId("NetworkDerbyJdbcConnection")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcConnection_16x16.gif")
@Deprecated
public class NetworkDerbyJdbcConnection extends TcpJdbcConnection {

    @Override
    protected int getDefaultPort() {
        return 1527;
    }

    @Override
    public int getMaxPersistenceNameLength() {
        // Same as the default branch of DatabaseConnection, which Derby types fall into, so a
        // converted model keeps its limit.
        return 128;
    }

}
