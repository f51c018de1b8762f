/*
 * Holds the JDBC connection nodes and converts older connection classes as they are added.
 * newChildren supplies a child list whose doAdd replaces each TcpJdbcConnection with an
 * ExternalDatabaseConnection, and each EmbeddedDerbyJdbcConnection or
 * PostgreSqlInternalJdbcConnection with an InternalDatabaseConnection, so only the converted node
 * is stored.
 */
package com.jalvelio.platform.core.node.connection.jdbc;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeChildren;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * InternalDatabaseConnection is the only child listed as not editable; the older classes stay
 * listed as children, and doAdd turns each into its new form on insertion.
 */
@ClassId("JdbcConnectionGroup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcConnectionGroup_16x16.gif",

                   children = {
                       @Child(classId = "InternalDatabaseConnection", editable = false),
                       @Child(classId = "ExternalDatabaseConnection", editable = true),
                       @Child(classId = "EmbeddedDerbyJdbcConnection", editable = true),
                       @Child(classId = "PostgreSqlInternalJdbcConnection", editable = true),
                       @Child(classId = "SqlServerJdbcConnection", editable = true),
                       @Child(classId = "SqlServer7JdbcConnection", editable = true),
                       @Child(classId = "OracleJdbcConnection", editable = true),
                       @Child(classId = "MySqlJdbcConnection", editable = true),
                       @Child(classId = "PostgreSqlJdbcConnection", editable = true),
                       @Child(classId = "TeradataJdbcConnection", editable = true),
                       @Child(classId = "NetworkDerbyJdbcConnection", editable = true)
})
public final class JdbcConnectionGroup extends Group<JdbcConnection> implements ListMap<JdbcConnection>, Node {

    /**
     * Subclasse de <code>Group.GroupNodeChildren</code> que representa uma lista de nós filhos de um grupo.
     */
    protected class JdbcConnectionGroupNodeChildren extends Group<JdbcConnection>.GroupNodeChildren
            implements NodeChildren {

        /**
         * Construtor a partir do nó do grupo.
         */
        public JdbcConnectionGroupNodeChildren(Group<JdbcConnection> node) {
            super(node);
        }

        /**
         * Converte as conexões antigas em conexões externas ou internas antes de adicioná-las.
         */
        @Override
        protected void doAdd(Node child) {
            // TcpJdbcConnection is tested first and covers all its subclasses, carrying over type
            // and properties, while the internal branches keep only the id and the type; in no
            // converting branch is the original node added.
            if (child instanceof TcpJdbcConnection) {
                ExternalDatabaseConnection databaseConnection = new ExternalDatabaseConnection((TcpJdbcConnection) child);

                super.doAdd(databaseConnection);
            } else if (child instanceof EmbeddedDerbyJdbcConnection) {
                EmbeddedDerbyJdbcConnection derbyConnection = (EmbeddedDerbyJdbcConnection) child;

                InternalDatabaseConnection internalConnection = new InternalDatabaseConnection(derbyConnection);
                super.doAdd(internalConnection);
            } else if (child instanceof PostgreSqlInternalJdbcConnection) {
                PostgreSqlInternalJdbcConnection postgreConnection = (PostgreSqlInternalJdbcConnection) child;

                InternalDatabaseConnection internalConnection = new InternalDatabaseConnection(postgreConnection);
                super.doAdd(internalConnection);
            } else {
                // Nodes of any other class, including ExternalDatabaseConnection and
                // InternalDatabaseConnection themselves, are added unchanged.
                super.doAdd(child);
            }
        }
    }


    @Override
    protected NodeChildren newChildren() {
        // Replaces the group's default child list so that additions reach the converting doAdd
        // above.
        return new JdbcConnectionGroupNodeChildren(this);
    }
}
