/*
 * Edits a JdbcDataInput in two tabs: the SQL query, and a split pane with the input fields above a
 * data preview. Each setNode builds a new mediator that links the three panels to the node. A node
 * listener is added in prepare and removed in dispose. It refreshes the SQL panel when the
 * jdbcConnectionId property changes. selectChildNode sends an InputField selection to the fields
 * tab and passes every other child to the superclass.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataInput;

import javax.swing.JSplitPane;

public class JdbcDataInputDetailsPanel extends DefaultDataStepDetailsPanel<JdbcDataInput> {

    /**
     * Stays null until setNode runs, which is why the listener checks it.
     */
    private JdbcDataInputDetailsMediator mediator = null;
    /**
     * Field initializers run before the constructor body, so this panel already exists when the
     * first tab is added.
     */
    private SqlEditPanel sqlEditPanel = new SqlEditPanel();
    private JdbcInputFieldsPanel inputFieldsPanel;
    private JdbcPreviewPanel previewPanel;
    private JSplitPane inputFieldsSplitPane;
    private NodeListener jdbcDataInputListener;
    
    public JdbcDataInputDetailsPanel() {
        addTab("Query SQL", sqlEditPanel);

        inputFieldsPanel = new JdbcInputFieldsPanel();
        previewPanel = new JdbcPreviewPanel();
        
        inputFieldsSplitPane = GuiBuilder.createSplitPane(JSplitPane.VERTICAL_SPLIT);
        inputFieldsSplitPane.setOneTouchExpandable(true);
        inputFieldsSplitPane.setTopComponent(inputFieldsPanel);
        inputFieldsSplitPane.setBottomComponent(previewPanel);
        
        addTab("Campos de Entrada", inputFieldsSplitPane);
        
        jdbcDataInputListener = new NodeListener() {
            @Override
            public void changed(NodeEvent e) {
                // Only a change of the connection property reaches the SQL panel; other property
                // changes are ignored.
                if (e.isPropertyChanged("jdbcConnectionId"))
                    if (mediator != null) {
                        mediator.refreshSqlEditPanel();                        
                    }
            }
        };
    }

    @Override
    public void setNode(JdbcDataInput node) {
        super.setNode(node);
        
        // Each call replaces the mediator; init points every panel at the new one.
        mediator = new JdbcDataInputDetailsMediator(node, getModelContext(), sqlEditPanel, inputFieldsPanel, previewPanel);
        mediator.init();
        
        // The divider is placed after the panels have been loaded for the node.
        inputFieldsSplitPane.setDividerLocation(AppUiConstants.DEFAULT_VERTICAL_DIVIDER_LOCATION);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode instanceof InputField) {
            setSelectedTab(inputFieldsSplitPane);
            
            InputField inputField = (InputField) childNode;
            inputFieldsPanel.selectInputField(inputField);
        }
        else {
            super.selectChildNode(childNode, propertyId);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        
        // The listener goes on whatever getNode returns now and is removed from getNode in
        // dispose, so the node must not change between the two calls.
        getNode().addNodeListener(jdbcDataInputListener);
    }

    @Override
    public void dispose() {
        super.dispose();
        
        getNode().removeNodeListener(jdbcDataInputListener);
    }
    
}
