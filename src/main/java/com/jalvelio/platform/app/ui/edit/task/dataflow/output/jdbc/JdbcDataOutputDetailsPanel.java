/*
 * Details panel for a JDBC data output step. It adds a "Mapeamentos" tab for the column mapping
 * editor and supplies its own properties panel. The model context goes to the parent, to the table
 * selector dialog through a static setter, and to the mapping panel.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodePropertiesPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;

public class JdbcDataOutputDetailsPanel extends DefaultDataStepDetailsPanel {

    private JdbcDataOutputMappingPanel mappingPanel;

    public JdbcDataOutputDetailsPanel() {
        mappingPanel = new JdbcDataOutputMappingPanel();
        addTab("Mapeamentos", mappingPanel);
    }

    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);
        JdbcTableSelectorDialog.setModelContext(getModelContext());
        mappingPanel.setModelContext(modelContext);
    }

    @Override
    public NodePropertiesPanel newPropertiesPanel() {
        return new JdbcDataOutputPropertiesPanel();
    }

    @Override
    public void setNode(Node node) {
        // The node must be a JdbcDataOutput. The mapping panel receives it, and rebuilds its table
        // model, before the parent processes the node.
        mappingPanel.setJdbcDataOutput((JdbcDataOutput) node);
        super.setNode(node);
    }

}
