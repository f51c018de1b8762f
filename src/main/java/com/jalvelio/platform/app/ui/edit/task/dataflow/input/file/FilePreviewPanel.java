/*
 * Shows a table preview of the file named by the data input's path pattern, asking the engine for
 * at most a fixed number of lines through the mediator's model context. A preview run first lets
 * the mediator re-extract the input fields from the file, then fetches the preview and parses
 * every value against the enabled input fields. Only after that does it swap in a typed table
 * model and the column renderers. Errors are shown in dialogs instead of being thrown, and the
 * wait cursor is reset in every case.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.DefaultFieldTypeTableCellRenderer;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.runtime.repository.GetFilePreviewOperation;
import com.jalvelio.platform.core.runtime.repository.GetFilePreviewResult;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.io.file.FilePreview;
import com.jalvelio.platform.util.ListMap;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JTable;

public class FilePreviewPanel extends javax.swing.JPanel {

    /**
     * Upper bound on lines passed to GetFilePreviewOperation together with the path pattern.
     */
    private static final int MAX_PREVIEW_LINES = 1000;

    /**
     * Stays null until the mediator's init sets it; updatePreview does nothing while it is null,
     * and getFilePreview assumes it is set.
     */
    private FileDataInputDetailsMediator mediator;

    /** Creates new form FilePreviewPanel */
    public FilePreviewPanel() {
        initComponents();
        mediator = null;
        // With auto-resize off, each column keeps its own width, so a file with many fields
        // scrolls sideways instead of squeezing its columns.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setCellSelectionEnabled(true);
        GuiBuilder.configureScrollPane(jScrollPane);
    }

    public void setMediator(FileDataInputDetailsMediator mediator) {
        this.mediator = mediator;
    }

    public void clearData() {
        // Removing the viewport view hides the placeholder table from initComponents, or any
        // earlier preview, until a new preview loads.
        jScrollPane.setViewportView(null);
        jTextFieldPreviewFileName.setText("");
    }

    private GetFilePreviewResult getFilePreview(String pathPattern) throws AppException {
        try {
            // The loader and config are built fresh from the current file type on each call, so
            // edits made in the file type tab apply to the next preview.
            FileLoader fileLoader = mediator.getFileDataInput().getFileType().getNewFileLoader();

            FileConfig fileConfig = mediator.getFileDataInput().getFileType().getNewFileConfig();

            // Passes the model id, whereas the mediator's field extraction passes the model
            // itself, plus the path pattern and the line limit.
            GetFilePreviewOperation operation = new GetFilePreviewOperation(
                    mediator.getModelContext().getModel().getId(),
                    fileLoader, fileConfig, pathPattern, MAX_PREVIEW_LINES);

            return (GetFilePreviewResult) mediator.getModelContext().getEngineService().executeOperation(operation);
        } catch (Exception ex) {
            // Any failure here, including the cast of the engine result, is wrapped, so
            // updatePreview shows it through its AppException branch.
            throw new AppException("Erro na leitura do arquivo.", ex);
        }
    }

    public void updatePreview() {
        if (mediator != null) {
            String pathPatthern = mediator.getFileDataInput().getPathPattern();
            // An empty path stops the run with a warning that names the pathPattern property, and
            // the table is detached so no stale preview stays visible.
            if (pathPatthern.isEmpty()) {
                jScrollPane.setViewportView(null);
                GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_A_PROPERTY_MUST_BE_DEFINED", mediator.getFileDataInput().getProperties().getById("pathPattern").getName()));
                return;
            }

            try {
                // Field extraction comes before the preview so that validation, the table model
                // and the renderers below all use input fields that already match the file; if
                // extraction throws, no preview is fetched.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // update input fields
                boolean inputFieldsUpdated = mediator.updateInputFieldsFromFile(pathPatthern);
                // get preview
                GetFilePreviewResult filePreviewResult = getFilePreview(pathPatthern);
                // validate each file field value against it's input field type
                validateFilePreview(filePreviewResult.getFilePreview());
                // One type list drives both the model and the renderer, and its size must equal
                // the preview's field count or the model constructor throws.
                List<FieldType> fieldTypes = FieldUtil.asFieldTypesList(mediator.getFileDataInput().getEnabledInputFields());
                // set table model
                jTable.setModel(new FilePreviewTableModel(filePreviewResult.getFilePreview(), fieldTypes));
                // Reattaches the table, which clearData or an empty path may have detached.
                jScrollPane.setViewportView(jTable);

                // set cell renderers
                DefaultFieldTypeTableCellRenderer  tableCellRenderer = new DefaultFieldTypeTableCellRenderer(fieldTypes);
                // Renderers are set after setModel, because a new model rebuilds the table's
                // default columns and drops any renderer set on the old ones.
                for (int i=0; i < jTable.getColumnModel().getColumnCount(); i++) {
                    jTable.getColumnModel().getColumn(i).setCellRenderer(tableCellRenderer);
                }

                jTextFieldPreviewFileName.setText((filePreviewResult.getFilePath()));

                // Reached only when everything above succeeded, so a failed preview never reports
                // changed input fields even if extraction changed them.
                if (inputFieldsUpdated) {
                    GuiHelper.showInformation(this, "Os Campos de Entrada foram alterados.");
                }

            } catch (AppException ex) {
                // AppException carries its own message from the mediator, getFilePreview or
                // validateFilePreview; any other exception, such as one from the table model
                // constructor, gets a generic message.
                GuiHelper.showError(this, ex);
            } catch (Exception ex) {
                GuiHelper.showError(this, "Erro na leitura dos dados.", ex);
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Parses each value of each line with the enabled input field at the same position, so a value
     * that does not fit its type fails here with a line number before the table model parses it
     * again for display.
     */
    private void validateFilePreview(FilePreview filePreview) throws AppException {
        ListMap<InputField> inputFields = mediator.getFileDataInput().getEnabledInputFields();

        for (int i=0; i < filePreview.getLineCount(); i++) {
            try {
                for (int j=0; j < filePreview.getFieldCount(); j++) {
                    FieldUtil.parseFieldValue(inputFields.get(j), filePreview.getValue(i, j));
                }
            } catch (Exception ex) {
                throw new AppException("Erro na linha " + (i + 1) + " do arquivo.", ex);
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelButtons = new javax.swing.JPanel();
        jLabelFilePreviewTitle = new javax.swing.JLabel();
        jTextFieldPreviewFileName = new javax.swing.JTextField();
        jScrollPane = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        jPanelButtons.setLayout(new java.awt.GridBagLayout());

        jLabelFilePreviewTitle.setFont(jLabelFilePreviewTitle.getFont().deriveFont(jLabelFilePreviewTitle.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelFilePreviewTitle.setText("Visualização:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelButtons.add(jLabelFilePreviewTitle, gridBagConstraints);

        jTextFieldPreviewFileName.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelButtons.add(jTextFieldPreviewFileName, gridBagConstraints);

        add(jPanelButtons, java.awt.BorderLayout.PAGE_START);

        // Placeholder four-column model, replaced by a FilePreviewTableModel once a preview loads.
        jTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane.setViewportView(jTable);

        add(jScrollPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelFilePreviewTitle;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JScrollPane jScrollPane;
    private javax.swing.JTable jTable;
    private javax.swing.JTextField jTextFieldPreviewFileName;
    // End of variables declaration//GEN-END:variables
}
