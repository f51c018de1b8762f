/*
 * Edits the list of fixed-width input fields of a file data input as a table with a toolbar above
 * it. The panel holds the FileDataInput given through setFileDataInput and wraps it in a new
 * FixedTextInputFieldsTableModel on every refresh. The add, remove and move buttons call that
 * model, which changes the input's field list directly and fires table events. The visual builder
 * button asks the engine for up to MAX_LINE_COUNT lines of the file named by the path pattern and
 * lets the user place column separators in a dialog. From those separators it rewrites the offsets
 * and sizes of the fields, and possibly their names. setFileDataInput must run before the toolbar
 * actions, since they use the model it creates.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.FixedTextFileType;
import com.jalvelio.platform.core.node.task.dataflow.input.FixedTextInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.input.TextLineAction;
import com.jalvelio.platform.core.runtime.repository.GetTextFileLinesOperation;
import com.jalvelio.platform.core.runtime.repository.GetTextFileLinesResult;
import com.jalvelio.platform.util.StringUtil;

import java.awt.Cursor;
import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class FixedTextInputFieldsPanel extends FileInputFieldsPanel { 
    
    /**
     * Upper bound on the number of file lines requested for the visual builder's sample; it is
     * passed to GetTextFileLinesOperation.
     */
    private static int MAX_LINE_COUNT = 500;

    /** Creates new form FixedTextInputFieldsPanel */
    public FixedTextInputFieldsPanel() {
        // Runs first because it creates the toolbar and buttons that the GuiBuilder calls below
        // configure; the table is built here instead and placed in the CENTER area while the
        // toolbar sits at PAGE_START.
        this.initComponents();

        this.jTableFields = new PropertyTable();
        // With autoresize off, columns keep the preferred widths set in refreshTable and a wide
        // field list scrolls horizontally instead of being squeezed to the viewport.
        this.jTableFields.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.jScrollPaneFields = GuiBuilder.createScrollPane(this.jTableFields);

        this.add(this.jScrollPaneFields, java.awt.BorderLayout.CENTER);

        GuiBuilder.configureToolBar(this.jToolBarMain);
        GuiBuilder.configureToolBarButton(this.jButtonAddField);
        GuiBuilder.configureToolBarButton(this.jButtonMoveFieldDown);
        GuiBuilder.configureToolBarButton(this.jButtonMoveFieldUp);
        GuiBuilder.configureToolBarButton(this.jButtonRemoveField);
    }

    private JScrollPane jScrollPaneFields;
    private PropertyTable jTableFields;  
    private FileDataInput fileDataInput;
    private FixedTextInputFieldsTableModel fieldsTableModel;

    @Override
    public void setFileDataInput(FileDataInput fileDataInput) {
        // Replacing the input rebuilds the table model at once, so the grid never keeps showing
        // the fields of a previous input.
        this.fileDataInput = fileDataInput;
        this.refreshTable();
    }

    @Override
    public FileDataInput getFileDataInput() {
        return this.fileDataInput;
    }
    
    
    @Override
    public void selectInputField(InputField inputField) {
        // indexOf gives -1 when the field is not in this input, and the selection is then left as
        // it was; the row index equals the list index because the model maps rows one to one onto
        // getInputFields.
        int index = fileDataInput.getInputFields().indexOf(inputField);
        
        if(index >= 0) {
            this.jTableFields.setRowSelectionInterval(index, index);
            this.jTableFields.scrollCellToVisible(index, 0);
        }
        
    }   
    
    @Override
    public void refreshData() {
        this.refreshTable();
    }
    
    private void refreshTable() {
        // A fresh model is built on each refresh so the table reflects the current field list; the
        // widths are applied after setModel, as the column set follows the new model, and the six
        // indices match the model's six columns.
        fieldsTableModel = new FixedTextInputFieldsTableModel(this.fileDataInput);
        this.jTableFields.setModel(fieldsTableModel);
        jTableFields.getColumnModel().getColumn(0).setPreferredWidth(30);
        jTableFields.getColumnModel().getColumn(1).setPreferredWidth(80);
        jTableFields.getColumnModel().getColumn(2).setPreferredWidth(300);
        jTableFields.getColumnModel().getColumn(3).setPreferredWidth(100);
        jTableFields.getColumnModel().getColumn(4).setPreferredWidth(100);
        jTableFields.getColumnModel().getColumn(5).setPreferredWidth(200);
    }     

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jToolBarMain = new javax.swing.JToolBar();
        jButtonUpdatePreview = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButtonAddField = new javax.swing.JButton();
        jButtonRemoveField = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonMoveFieldUp = new javax.swing.JButton();
        jButtonMoveFieldDown = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonVisualBuilder = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jButtonUpdatePreview.setIcon(AppUiIcons.RELOAD);
        // Button labels and tooltips come from the AppUiBundle resource bundle, loaded for the
        // default locale.
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle");
        jButtonUpdatePreview.setText(bundle.getString("ACTION_REFRESH"));
        jButtonUpdatePreview.setFocusable(false);
        jButtonUpdatePreview.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jButtonUpdatePreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdatePreviewActionPerformed(evt);
            }
        });
        // Buttons are added to the toolbar in creation order: refresh, separator, add, remove,
        // separator, move up, move down, separator, visual builder.
        jToolBarMain.add(jButtonUpdatePreview);
        jToolBarMain.add(jSeparator3);

        jButtonAddField.setIcon(AppUiIcons.ADD);
        jButtonAddField.setToolTipText(bundle.getString("ACTION_ADD"));
        jButtonAddField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddFieldActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonAddField);

        jButtonRemoveField.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveField.setToolTipText(bundle.getString("ACTION_REMOVE"));
        jButtonRemoveField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveFieldActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonRemoveField);
        jToolBarMain.add(jSeparator1);

        jButtonMoveFieldUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveFieldUp.setToolTipText(bundle.getString("ACTION_MOVE_UP"));
        jButtonMoveFieldUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveFieldUpActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonMoveFieldUp);

        jButtonMoveFieldDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveFieldDown.setToolTipText(bundle.getString("ACTION_MOVE_DOWN"));
        jButtonMoveFieldDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveFieldDownActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonMoveFieldDown);
        jToolBarMain.add(jSeparator2);

        jButtonVisualBuilder.setIcon(AppUiIcons.VISUAL_TEXT_FIELD_CONFIGURATION);
        jButtonVisualBuilder.setText(bundle.getString("FixedTextInputFieldsPanel_ACTION_VISUAL_EDITOR"));
        jButtonVisualBuilder.setFocusable(false);
        jButtonVisualBuilder.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jButtonVisualBuilder.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonVisualBuilder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonVisualBuilderActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonVisualBuilder);

        add(jToolBarMain, java.awt.BorderLayout.PAGE_START);
    }

    private void jButtonMoveFieldDownActionPerformed(java.awt.event.ActionEvent evt) {
        try {            
            int index = this.jTableFields.getSelectedRow();

            if(index >= 0) {
                // A cell being edited is committed before the move, so the pending value is
                // written to the field it was started on rather than to whichever field lands in
                // that row afterwards.
                if(this.jTableFields.isEditing()) {
                    this.jTableFields.getCellEditor().stopCellEditing();
                }
                
                // The model returns the field's new row, or a negative value when no move was
                // made, in which case the selection stays where it was.
                int newIndex = this.fieldsTableModel.moveInputFieldDown(index);
                if(newIndex >= 0) {
                    this.jTableFields.setRowSelectionInterval(newIndex, newIndex);                
                    this.jTableFields.scrollCellToVisible(newIndex, 0);
                }
            }
        } catch(Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    private void jButtonMoveFieldUpActionPerformed(java.awt.event.ActionEvent evt) {
        try {            
            int index = this.jTableFields.getSelectedRow();

            if(index >= 0) {
                if(this.jTableFields.isEditing()) {
                    this.jTableFields.getCellEditor().stopCellEditing();
                }
                
                // Same flow as moving down: commit any edit, move, then follow the field with the
                // selection only for a non-negative new row.
                int newIndex = this.fieldsTableModel.moveInputFieldUp(index);                
                if(newIndex >= 0) {
                    this.jTableFields.setRowSelectionInterval(newIndex, newIndex);
                    this.jTableFields.scrollCellToVisible(newIndex, 0);
                }
            }
        } catch(Exception ex) {
            GuiHelper.showError(this, ex);
        }        
    }

    private void jButtonRemoveFieldActionPerformed(java.awt.event.ActionEvent evt) {
        try {                
            int index = this.jTableFields.getSelectedRow();

            if(index >= 0) {    
                if(this.jTableFields.isEditing()) {
                    this.jTableFields.getCellEditor().stopCellEditing();
                }
                
                // Removal waits for the user's confirmation, and declining leaves the field list
                // unchanged; any exception is shown as an error dialog instead of leaving the
                // event handler.
                if(GuiHelper.showConfirmation(this, AppUiBundle.MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEM)) {
                    this.fieldsTableModel.removeInputField(index);
                }                
            }
        } catch(Exception ex) {
            GuiHelper.showError(this, ex);
        }        
    }

    private void jButtonAddFieldActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The model adds the field through the data input and returns its row, which is then
            // selected and scrolled into view; a negative index skips the selection.
            int row = this.fieldsTableModel.addInputField();            
            if(row >= 0) {
                if(this.jTableFields.isEditing()) {
                    this.jTableFields.getCellEditor().stopCellEditing();
                }
                
                this.jTableFields.setRowSelectionInterval(row, row);                
                this.jTableFields.scrollCellToVisible(row, 0);
            }        
        } catch(Exception ex) {
            GuiHelper.showError(this, ex);
        }
        
    }

    private void jButtonVisualBuilderActionPerformed(java.awt.event.ActionEvent evt) {
        
        String pathPatthern = this.fileDataInput.getPathPattern();
        
        // An empty path pattern leaves no file to sample, so the user is warned, naming the
        // pathPattern property by its display name, and the dialog is not opened.
        if(pathPatthern.isEmpty()) {
            GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_A_PROPERTY_MUST_BE_DEFINED", this.fileDataInput.getProperties().getById("pathPattern").getName()));
            return;
        }
            
        try { 
            // Requests at most MAX_LINE_COUNT lines of the file matched by the pattern, for the
            // current model's id; the result is cast to GetTextFileLinesResult, so any other
            // result type ends in the catch block.
            GetTextFileLinesOperation operation = new GetTextFileLinesOperation(this.getModelContext().getModel().getId(), pathPatthern, MAX_LINE_COUNT);                
            GetTextFileLinesResult result = (GetTextFileLinesResult)this.getModelContext().getEngineService().executeOperation(operation);
            
            VisualTextFieldConfigurationDialog dlg = new VisualTextFieldConfigurationDialog(SwingUtilities.getWindowAncestor(this));
            
            // Non-zero offsets of the existing fields become the initial separators.
            SortedSet<Integer> initialSeparators = new TreeSet<Integer>();
            for(InputField inputField : this.fileDataInput.getInputFields()) {
                FixedTextInputField textInputField = (FixedTextInputField)inputField;
                
                // Offset 0 is the start of the line, not a boundary; the TreeSet sorts the offsets
                // and drops duplicates, so fields at offsets 0, 5, 12 and 12 give separators {5,
                // 12}.
                if(textInputField.getOffset() != 0) {
                    initialSeparators.add(textInputField.getOffset());
                }
            }
            
            // showOkDialog returns true only when the user accepts; cancelling leaves every field
            // untouched.
            if(dlg.showOkDialog(result.getLines(), initialSeparators)) {
                SortedSet<Integer> separators = dlg.getSeparators();
                
                
                // Copies names from first line (if the first line action is EXTRACT_FIELD_NAMES)
                // and sets offset and size of each field.
                int i = 0;
                // Each separator closes a field that starts at the previous separator, or at 0 for
                // the first: with separators {5, 12}, field 0 gets offset 0 and size 5, field 1
                // gets offset 5 and size 7, and offset ends at 12 for the last field.
                int offset = 0;
                String suggestedFieldName = null;
                FixedTextInputField inputField = null;
                List<String> firstLineValues = dlg.getFirstLineValues();
                FixedTextFileType fixedTextFileType = (FixedTextFileType)this.fileDataInput.getFileType();
                for(Integer separator : separators) {
                    if(fixedTextFileType.getFirstLineAction() == TextLineAction.EXTRACT_FIELD_NAMES) {
                        // With EXTRACT_FIELD_NAMES the dialog's first-line values supply names by
                        // field position, so that list needs one more entry than there are
                        // separators; otherwise a numbered default name is formatted with i + 1,
                        // so numbering starts at 1.
                        suggestedFieldName = firstLineValues.get(i);
                    } else {
                        suggestedFieldName = StringUtil.format(AppUiBundle.getString("FixedTextInputFieldsPanel_TEXT_FIELD_NAME"), i + 1);
                    }
                    
                    // Existing fields are reused in order and keep their names unless names come
                    // from the first line; positions past the current list get a new field created
                    // by the file type and appended.
                    if(i < this.fileDataInput.getInputFields().size()) {
                        inputField = (FixedTextInputField)this.fileDataInput.getInputFields().get(i);
                        
                        if(fixedTextFileType.getFirstLineAction() == TextLineAction.EXTRACT_FIELD_NAMES) {
                            inputField.setName(suggestedFieldName);
                        }
                    } else {
                        inputField = (FixedTextInputField)this.fileDataInput.getFileType().getNewInputField(suggestedFieldName);
                        this.fileDataInput.getInputFields().add(inputField);
                    }
                    
                    inputField.setOffset(offset);
                    inputField.setSize(separator - offset);
                    
                    offset = separator;
                    i++;
                }                
                
                // Adds possible last field
                if(fixedTextFileType.getFirstLineAction() == TextLineAction.EXTRACT_FIELD_NAMES) {
                    // The last field runs from the last separator to the end of the line: with
                    // line length 20 and last separator 12 it gets offset 12 and size 8; with no
                    // separators at all it covers the whole line as field 0.
                    suggestedFieldName = firstLineValues.get(i);
                } else {
                    suggestedFieldName = StringUtil.format(AppUiBundle.getString("FixedTextInputFieldsPanel_TEXT_FIELD_NAME"), i + 1);
                }
                
                // When a field already exists at index i it is reused as the last one; otherwise a
                // new field is appended and there is nothing left over to remove.
                if(i < this.fileDataInput.getInputFields().size()) {
                    inputField = (FixedTextInputField)this.fileDataInput.getInputFields().get(i);
                    
                    if(fixedTextFileType.getFirstLineAction() == TextLineAction.EXTRACT_FIELD_NAMES) {
                        inputField.setName(suggestedFieldName);
                    }
                    
                    // Removes additional fields
                    for(int iRemove = this.fileDataInput.getInputFields().size() - 1; iRemove > i; iRemove--) {
                        this.fileDataInput.getInputFields().remove(iRemove);
                    }
                } else {
                    inputField = (FixedTextInputField)this.fileDataInput.getFileType().getNewInputField(suggestedFieldName);
                    this.fileDataInput.getInputFields().add(inputField);
                }
                
                inputField.setOffset(offset);
                inputField.setSize(dlg.getLineLength() - offset);
                
                // The model is rebuilt because the fields were changed directly on the data input,
                // without table events.
                this.refreshTable();
            }
            
        } catch(Exception ex) {
            // Failures from the engine call, the dialog or the field rewrite are shown under a
            // message specific to opening this editor.
            GuiHelper.showError(this, AppUiBundle.getString("FixedTextInputFieldsPanel_MESSAGE_ERROR_OPENING_EDITOR"), ex);
        }
        
    }

    private void jButtonUpdatePreviewActionPerformed(java.awt.event.ActionEvent evt) {
        // A preview needs at least one enabled field; otherwise a fixed warning is shown and the
        // mediator is not called.
        if (this.fileDataInput.getEnabledInputFields().isEmpty()) {
            GuiHelper.showWarning(this, "Adicione/habilite um ou mais campos primeiro.");
        } else {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                this.getMediator().updatePreview();
            } finally {
                // Restored in finally, so the wait cursor is cleared even if updatePreview throws.
                this.setCursor(Cursor.getDefaultCursor());
            }
        }
    }



    private javax.swing.JButton jButtonAddField;
    private javax.swing.JButton jButtonMoveFieldDown;
    private javax.swing.JButton jButtonMoveFieldUp;
    private javax.swing.JButton jButtonRemoveField;
    private javax.swing.JButton jButtonUpdatePreview;
    private javax.swing.JButton jButtonVisualBuilder;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar jToolBarMain;
}
