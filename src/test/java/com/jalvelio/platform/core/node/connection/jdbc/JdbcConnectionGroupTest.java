/*
 * Checks that model XML holding a MySqlJdbcConnection element inside a JdbcConnectionGroup is read
 * as an ExternalDatabaseConnection. Its database type must be MYSQL, and its host and port must
 * come from the element's attributes. The XML is a literal string loaded through XmlManager with
 * the model provider.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import com.jalvelio.platform.util.xml.XmlManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JdbcConnectionGroupTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void oldMySqlConnectionLoadsAsExternalConnection() throws Exception {
        String xml = "<Model id=\"m1\" name=\"Vendas\"><Connections><JdbcConnectionGroup>"
                + "<MySqlJdbcConnection id=\"c1\" name=\"Base\" host=\"db.local\" port=\"3307\""
                + " userName=\"u\" password=\"p\" databaseName=\"vendas\"/>"
                + "</JdbcConnectionGroup></Connections></Model>";
        Model model = new Model();
        new XmlManager(new ModelXmlProvider()).fromXml(model, xml);

        // assertInstanceOf fails unless the node found by id c1 is an ExternalDatabaseConnection,
        // and it returns that node already cast.
        ExternalDatabaseConnection connection = assertInstanceOf(ExternalDatabaseConnection.class,
                model.getConnections().getJdbcConnections().getById("c1"));
        assertEquals(DatabaseType.MYSQL, connection.getDatabaseType());
        assertEquals("db.local", connection.getHost());
        // The port attribute is text in the XML and must come back as the int 3307.
        assertEquals(3307, connection.getPort());
    }

}
