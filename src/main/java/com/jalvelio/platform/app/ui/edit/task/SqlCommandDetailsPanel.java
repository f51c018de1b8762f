/*
 * Adds a SQL editing tab to the default details panel for a SqlCommand node and passes the model
 * context and the node on to the edit panel. Between prepare and dispose, a listener on the node
 * reloads the editor whenever the command's jdbcConnectionId property changes.
 */
package com.jalvelio.platform.app.ui.edit.task;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.task.SqlCommand;

public class SqlCommandDetailsPanel extends DefaultNodeDetailsPanel {

    private SqlCommandEditPanel editPanel;

    private NodeListener sqlCommandListener;

    public SqlCommandDetailsPanel() {
        editPanel = new SqlCommandEditPanel();
        addTab("Comando SQL", editPanel);

        sqlCommandListener = new NodeListener() {

            public void changed(NodeEvent e) {
                // The editor's syntax callback takes reserved words from the command's connection,
                // so a change of connection reloads the SQL text.
                if (e.isPropertyChanged("jdbcConnectionId"))
                    editPanel.refreshSqlEditorPane();
            }
        };

    }

    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);
        editPanel.setModelContext(modelContext);
    }

    @Override
    public void setNode(Node node) {
        super.setNode(node);
        // The node must be a SqlCommand; any other node fails this cast.
        SqlCommand sqlCommand = (SqlCommand) node;
        editPanel.setSqlCommand(sqlCommand);
    }

    @Override
    public void prepare() {
        super.prepare();
        getNode().addNodeListener(sqlCommandListener);
    }

    @Override
    public void dispose() {
        super.dispose();
        getNode().removeNodeListener(sqlCommandListener);
    }
}
