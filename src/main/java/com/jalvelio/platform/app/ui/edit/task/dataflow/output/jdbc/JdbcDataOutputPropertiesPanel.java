/*
 * Properties panel for JDBC data output steps that adds no behaviour beyond the base
 * NodePropertiesPanel.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.edit.NodePropertiesPanel;

public class JdbcDataOutputPropertiesPanel extends NodePropertiesPanel {

    public JdbcDataOutputPropertiesPanel() {
        super();
    }

}
