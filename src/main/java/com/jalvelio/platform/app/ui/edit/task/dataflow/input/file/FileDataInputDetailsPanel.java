/*
 * Builds the details editor for a file data input from two tabs: one holds the file type settings
 * panel, and the other holds a vertical split pane with the input fields editor on top and the
 * preview table below. Each call to setNode builds a new mediator over these shared panels and
 * initialises it, which fills the top half of the split and clears the preview. Selections of
 * child nodes are then routed to the matching tab.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.FileType;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class FileDataInputDetailsPanel extends DefaultDataStepDetailsPanel<FileDataInput> {

    /**
     * Stays null until setNode runs, and selectChildNode dereferences it for an InputField, so a
     * node must be set first.
     */
    private FileDataInputDetailsMediator mediator = null;
    private FileTypeEditPanel fileTypeEditPanel = new FileTypeEditPanel();
    /**
     * Empty BorderLayout container that the mediator clears and refills with the input fields
     * panel built for the current file type.
     */
    private JPanel inputFieldsPanel;
    private FilePreviewPanel previewPanel;
    private JSplitPane inputFieldsSplitPane;

    public FileDataInputDetailsPanel() {
        addTab("Definições do Arquivo", fileTypeEditPanel);
        inputFieldsPanel = new JPanel(new BorderLayout());
        previewPanel = new FilePreviewPanel();
        inputFieldsSplitPane = GuiBuilder.createSplitPane(JSplitPane.VERTICAL_SPLIT);
        inputFieldsSplitPane.setOneTouchExpandable(true);
        inputFieldsSplitPane.setTopComponent(inputFieldsPanel);
        inputFieldsSplitPane.setBottomComponent(previewPanel);
        addTab("Campos de Entrada", inputFieldsSplitPane);
    }

    @Override
    public void setNode(FileDataInput node) {
        super.setNode(node);
        // Each node gets a fresh mediator, which registers itself on the shared panels in place of
        // the one made for any earlier node.
        mediator = new FileDataInputDetailsMediator(node, getModelContext(), fileTypeEditPanel, inputFieldsPanel, previewPanel);
        mediator.init();
        // Runs after init, so the split goes back to its default position each time a node is
        // shown.
        inputFieldsSplitPane.setDividerLocation(AppUiConstants.DEFAULT_VERTICAL_DIVIDER_LOCATION);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // For an InputField, the split-pane tab is shown before the mediator selects the field;
        // the mediator skips the selection if no input fields panel was built.
        if (childNode instanceof InputField) {
            setSelectedTab(inputFieldsSplitPane);
            InputField inputField = (InputField) childNode;
            mediator.selectInputField(inputField);
        } else if (childNode instanceof FileType) {
            setSelectedTab(fileTypeEditPanel);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }
}
