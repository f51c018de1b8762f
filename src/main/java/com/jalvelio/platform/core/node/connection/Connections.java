/*
 * Defines the node that gathers the JDBC and FTP connection groups and, in validate, enforces the
 * rules for embedded JDBC connections. Its name property is fixed to localized text and locked, as
 * in Configuration. validate scans every JDBC connection, allows at most one embedded one, and
 * then requires that this node sit under a Model whose storage is a JdbcStorage that either has no
 * connection or uses that same embedded connection.
 */
package com.jalvelio.platform.core.node.connection;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.GlobalNode;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.connection.ftp.FtpConnectionGroup;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnectionGroup;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.node.storage.Storage;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("Connections")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Connections_16x16.png",
        children = {
                @Child(classId = "JdbcConnectionGroup", editable = false),
                @Child(classId = "FtpConnectionGroup", editable = false)
        }
)
public final class Connections extends AbstractNode implements GlobalNode {

    @ChildNode(JdbcConnectionGroup.class)
    private JdbcConnectionGroup jdbcConnections;

    @ChildNode(FtpConnectionGroup.class)
    private FtpConnectionGroup ftpConnections;

    @Override
    protected void initProperties() {
        super.initProperties();
        // The inherited name property gets a fixed localized label and is made read-only and
        // disabled.
        Property prop = getProperties().getById("name");
        prop.setValue(CoreBundle.getString("Connections.PROP_NAME"));
        prop.setReadOnly(true);
        prop.setEnabled(false);
    }

    public JdbcConnectionGroup getJdbcConnections() {
        return jdbcConnections;
    }

    public FtpConnectionGroup getFtpConnections() {
        return ftpConnections;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node stays invalid until every check passes, so any exception below leaves it marked
        // invalid.
        setValid(false);
        JdbcConnection embeddedJdbcConnection = null;
        for (JdbcConnection jdbcConnection : getJdbcConnections()) {
            if (jdbcConnection.isEmbedded()) {
                // The first embedded connection found is kept; a second one throws, reported
                // against that second connection and naming its spec.
                if (embeddedJdbcConnection == null) {
                    embeddedJdbcConnection = jdbcConnection;
                } else {
                    throw new InvalidNodeException(jdbcConnection, CoreBundle.getString("Connections.MESSAGE_VALIDATE_ONLY_ONE_CONNECTION_OF_THIS_TYPE_CAN_BE_ADDED", jdbcConnection.getSpec().getName()));
                }
            }
        }
        if (embeddedJdbcConnection != null) {
            // An embedded connection is allowed only when the parent is a Model, which the cast to
            // Model below depends on.
            if (!(getParent() instanceof Model)) {
                throw new InvalidNodeException(embeddedJdbcConnection, CoreBundle.getString("Connections.MESSAGE_VALIDATE_MUST_BE_ADDED_ONLY_TO_MODEL"));

            }
            Storage storage = ((Model) getParent()).getStorage();
            // Throws when the storage is not a JdbcStorage (null included) or is a JdbcStorage
            // bound to a connection with a different id. A JdbcStorage with no connection set
            // passes. Example: storage connection id "a" with embedded id "b" throws; equal ids,
            // or a null storage connection, pass.
            if (!(storage instanceof JdbcStorage) ||
                    (storage instanceof JdbcStorage && (
                            ((JdbcStorage) storage).getJdbcConnection() != null &&
                                    !((JdbcStorage) storage).getJdbcConnection().getId().equals(embeddedJdbcConnection.getId())
                    ))) {
                throw new InvalidNodeException(embeddedJdbcConnection, CoreBundle.getString("Connections.MESSAGE_VALIDATE_CONNECTION_OF_THIS_TYPE_MUST_BE_USED_ONLY_FOR_STORAGE", embeddedJdbcConnection.getSpec().getName()));
            }
        }
        setValid(true);
    }
}
