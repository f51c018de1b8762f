/*
 * Base class for the per-file-type input fields editors, which the mediator creates by class name
 * through a public no-argument constructor. The mediator calls setModelContext, then
 * setFileDataInput, then setMediator. Later it calls refreshData after fields are re-extracted
 * from a file, and selectInputField when an input field node is chosen.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;

import javax.swing.JPanel;

public abstract class FileInputFieldsPanel extends JPanel {

    private ModelContext modelContext = null;
    private FileDataInputDetailsMediator mediator;

    public void setModelContext(ModelContext modelContext) {
        this.modelContext = modelContext;
    }

    public ModelContext getModelContext() {
        return modelContext;
    }

    public void setMediator(FileDataInputDetailsMediator mediator) {
        this.mediator = mediator;
    }

    public FileDataInputDetailsMediator getMediator() {
        return mediator;
    }

    public abstract void setFileDataInput(FileDataInput fileDataInput);

    public abstract FileDataInput getFileDataInput();

    public abstract void selectInputField(InputField inputField);

    public abstract void refreshData();
}
