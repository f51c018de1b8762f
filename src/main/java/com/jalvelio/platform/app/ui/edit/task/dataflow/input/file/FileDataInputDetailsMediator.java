package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.FileType;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.runtime.repository.ExtractFileFieldsOperation;
import com.jalvelio.platform.core.runtime.repository.ExtractFileFieldsResult;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;

import java.awt.BorderLayout;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.swing.JPanel;

/**
 * Coordinates the editing panels of one FileDataInput: the file type panel, the input fields panel
 * and the preview. Each panel receives this mediator and reads the node through it.
 */
public class FileDataInputDetailsMediator {

    public final static String SPEC_KEY_INPUT_FIELDS_PANEL_CLASS = "inputFieldsPanelClassName";

    private FileDataInput fileDataInput;
    private ModelContext modelContext;
    private FileTypeEditPanel fileTypeEditPanel;
    private FilePreviewPanel previewPanel;
    private JPanel inputFieldsTab;
    private FileInputFieldsPanel inputFieldsPanel;

    public FileDataInputDetailsMediator(FileDataInput fileDataInput, ModelContext modelContext, FileTypeEditPanel fileTypeEditPanel, JPanel inputFieldsTab, FilePreviewPanel previewPanel) {
        this.fileDataInput = fileDataInput;
        this.modelContext = modelContext;
        this.fileTypeEditPanel = fileTypeEditPanel;
        this.inputFieldsTab = inputFieldsTab;
        this.previewPanel = previewPanel;
        this.inputFieldsPanel = null;
    }

    public void init() {
        fileTypeEditPanel.setMediator(this);
        fileTypeEditPanel.refreshData();    // refresh data after the Combo Box was filled with the file types (done in 'setMediator()')

        // Built after the file type panel is refreshed, because the panel class to create depends
        // on the current file type's UiSpec.
        initInputFieldsPanel();

        previewPanel.setMediator(this);

        // The preview starts empty. It is only filled when updatePreview is requested.
        previewPanel.clearData();
    }

    public ModelContext getModelContext() {
        return modelContext;
    }

    private void initInputFieldsPanel() {
        // Cleared first so that a change of file type replaces the previous input fields panel
        // instead of adding a second one.
        inputFieldsTab.removeAll();

        // get UI Spec
        UiSpec fileTypeUiSpec = UiSpecRegistry.get(fileDataInput.getFileType().getSpec());
        // check if there is a UiSpec for the FileType
        if (fileTypeUiSpec == null) {
            throw new RuntimeException("No UiSpec defined for file type '" + fileDataInput.getFileType().getName() + "'.");
        }
        // The value must name a FileInputFieldsPanel subclass with a public no-argument
        // constructor. A missing class, a missing constructor or a wrong type all end in the
        // RuntimeException below.
        String inputFieldsPanelClassName = fileTypeUiSpec.getValue(SPEC_KEY_INPUT_FIELDS_PANEL_CLASS);
        if (inputFieldsPanelClassName == null) {
            throw new RuntimeException("O painel de edição dos campos de entrada não foi definido para o tipo de arquivo '" + fileDataInput.getFileType().getName() + "'.");
        }
        try {
            // create the input fields panel dynamically from the class named in the UiSpec
            Constructor constructor = Class.forName(inputFieldsPanelClassName).getConstructor();
            inputFieldsPanel = (FileInputFieldsPanel) constructor.newInstance();
            inputFieldsPanel.setModelContext(modelContext);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na criação do painel de edição dos campos de entrada do tipo de arquivo '" + fileDataInput.getFileType().getName() + "'.", ex);
        }

        // The model context is already set inside the try, so it is available before the panel
        // receives its data input.
        inputFieldsPanel.setFileDataInput(fileDataInput);
        inputFieldsPanel.setMediator(this);
        inputFieldsTab.add(inputFieldsPanel, BorderLayout.CENTER);
    }

    public FileDataInput getFileDataInput() {
        return fileDataInput;
    }

    /**
     * The new file type is a default instance, so properties set on the previous type are not
     * carried over. The input fields panel is rebuilt for the new type's UiSpec.
     */
    public void setFileTypeFromSpec(Spec fileTypeSpec) {
        FileType fileType = (FileType) NodeBuilder.createDefaultInstance(fileTypeSpec);
        fileDataInput.setFileType(fileType);
        initInputFieldsPanel();
    }

    /**
     * Executes the operation {@link ExtractFileFieldsOperation} and updates the Input Fields using {@link FileType#updateInputFieldsFromFileFields}.
     * <p>
     *     After a successfull update of the InputFields, the input fields panel {@link #inputFieldsPanel} is refreshed.
     * </p>
     * @param pathPattern The file path pattern used to load the file.
     * @return Returns true if the input fields list was updated or false if no update was done (e.g: the file loader can't extract the file's fields).
     * @throws AppException If any error happened.
     */
    public boolean updateInputFieldsFromFile(String pathPattern) throws AppException {
        try {
            // create new file loader
            FileLoader fileLoader = fileDataInput.getFileType().getNewFileLoader();
            // Returns without running any engine operation when this file type's loader cannot
            // extract fields.
            if (!fileLoader.canExtractFields()) {
                return false;
            }

            FileConfig fileConfig = fileDataInput.getFileType().getNewFileConfig();

            // execute the ExtractFileFieldsOperation by the Engine
            ExtractFileFieldsOperation operation = new ExtractFileFieldsOperation(modelContext.getModel(), fileLoader, fileConfig, pathPattern);
            ExtractFileFieldsResult result = (ExtractFileFieldsResult) modelContext.getEngineService().executeOperation(operation);

            List<FileField> extractedFields = result.getFileFields();

            // update the Input Fields from the extracted fields
            boolean updated = fileDataInput.getFileType().updateInputFieldsFromFileFields(fileDataInput.getInputFields(), extractedFields);
            // Refreshes only when the list changed. The panel is non-null here because init has
            // created it.
            if (updated) {
                inputFieldsPanel.refreshData();
            }
            return updated;
        } catch (Exception ex) {
            throw new AppException("Erro na leitura dos campos do arquivo.", ex);
        }
    }

    public void selectInputField(InputField inputField) {
        // Selection can be requested before init has built the panel. It is ignored in that case.
        if (inputFieldsPanel != null) {
            inputFieldsPanel.selectInputField(inputField);
        }
    }

    public void updatePreview() {
        previewPanel.updatePreview();
    }
}
