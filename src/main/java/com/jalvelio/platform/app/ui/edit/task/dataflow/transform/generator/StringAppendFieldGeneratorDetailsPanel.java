/*
 * Edits a string-append field generator node through a details panel that adds one tab holding a
 * parts table. When a node is set, it is cast to the generator and handed to that table. Child
 * selections that are string-append parts go to the table, and every other child goes to the
 * inherited handling.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform.generator;

import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.transform.generator.StringAppendFieldGenerator;
import com.jalvelio.platform.core.node.task.dataflow.transform.generator.StringAppendPart;

public class StringAppendFieldGeneratorDetailsPanel 
    extends DefaultDataStepDetailsPanel {

    private StringAppendFieldGenerator fieldGenerator = null;
    
    private StringAppendPartsPanel stringAppendPartsPanel;
    
    public StringAppendFieldGeneratorDetailsPanel() {
        stringAppendPartsPanel = new StringAppendPartsPanel();
        addTab("Campos a serem Concatenados", stringAppendPartsPanel);
    }

    @Override
    public void setNode(Node node) {
        super.setNode(node);
        // The cast fails for any other node type. setNode must run before selectChildNode, because
        // the parts panel has no generator until this line passes it one.
        this.fieldGenerator = (StringAppendFieldGenerator)node;
        this.stringAppendPartsPanel.setStringAppendFieldGenerator(fieldGenerator);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof StringAppendPart) {
            stringAppendPartsPanel.selectStringAppendPart((StringAppendPart)childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }           
    
}
