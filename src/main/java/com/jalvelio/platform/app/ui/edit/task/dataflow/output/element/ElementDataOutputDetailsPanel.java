/*
 * Adds a mappings tab to the generic data step details panel and keeps it tied to the current
 * element data output. Setting a node rebinds the tab, preparing rebuilds its table, and selecting
 * a field mapping child jumps to that tab and row.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.element;

import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementFieldMapping;

public class ElementDataOutputDetailsPanel extends DefaultDataStepDetailsPanel<ElementDataOutput> {

    private MappingsPanel mappingsPanel;

    public ElementDataOutputDetailsPanel() {
        mappingsPanel = new MappingsPanel();
        addTab("Mapeamentos", mappingsPanel);
    }

    @Override
    public void setNode(ElementDataOutput node) {
        super.setNode(node);
        mappingsPanel.setElementDataOutput(node);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Field mappings appear only in the mappings tab, so every other kind of child falls back
        // to the inherited selection.
        if (childNode instanceof ElementFieldMapping) {
            setSelectedTab(mappingsPanel);
            mappingsPanel.selectMapping((ElementFieldMapping) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // Atualiza mapeamentos.
        mappingsPanel.refreshMappingsTable();
    }
}
