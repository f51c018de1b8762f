/*
 * Previews source element data for the enabled input fields in a table under a refresh button.
 * updatePreview first clears the table. It then stops with a warning if no source element is set,
 * no input field exists or the mediator reports invalid fields. Otherwise it runs
 * ElementPreviewActivity inside an ActivityDialog. The activity opens an engine list session for
 * the source element with the selected fields, row limit and filter. It reads the session's data
 * and ends the session, building a preview table model from the result. On success that model and
 * a shared field-type renderer are put on the table; on any error the table stays detached and an
 * error is shown. setMediator must be called before a preview runs.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.edit.DefaultFieldTypeTableCellRenderer;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

class ElementPreviewPanel extends JPanel
{
    /**
     * Row limit passed to the list session configuration when the preview is read.
     */
    private static final int ROW_COUNT = 1000;

    private ElementDataInputDetailsMediator mediator;

    public ElementPreviewPanel()
    {
        initComponents();

        mediator = null;

        // Auto-resize is off so previews with many columns scroll horizontally.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setCellSelectionEnabled(true);

        GuiBuilder.configureScrollPane(jScrollPane);
    }

    public void setMediator(ElementDataInputDetailsMediator mediator)
    {
        this.mediator = mediator;
    }

    public void clearData()
    {
        // Detaching the table leaves the area empty until a successful preview attaches it again,
        // so results of an earlier run are not shown after a failed one.
        jScrollPane.setViewportView(null);
    }
    
    public void updatePreview()
    {
        // Checked before the try block, so the cursor is not touched. The warning names the
        // missing property by the display name stored under the id "sourceElementId".
        if (mediator.getElementDataInput().getSourceElement() == null)
        {
            GuiHelper.showWarning(this, "É necessário definir a propriedade '" + mediator.getElementDataInput().getProperties().getById("sourceElementId").getName() + "'.");
            return;
        }

        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Clearing before the remaining checks means every early return below leaves the
            // preview empty.
            clearData();

            // Returns inside the try still run the finally block, so the wait cursor is always
            // reset.
            if (mediator.getElementDataInput().getInputFields().isEmpty())
            {
                GuiHelper.showWarning(this, "Nenhum campo de entrada está habilitado.");
                return;
            }

            if (mediator.hasInvalidFields())
            {
                GuiHelper.showWarning(this, "Existem campos inválidos.");
                return;
            }

            ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
            ElementPreviewActivity elementPreviewActivity = new ElementPreviewActivity();

            // The activity stores its failure instead of throwing, so the outcome is read from
            // getError once run returns.
            activityDialog.run(elementPreviewActivity);
            if (elementPreviewActivity.getError() != null)
            {
                GuiHelper.showError(this, elementPreviewActivity.getError());
            }
            else
            {
                ElementDataInputPreviewTableModel tableModel = elementPreviewActivity.getPreviewTableModel();
                jTable.setModel(elementPreviewActivity.getPreviewTableModel());

                // One renderer, built from the list of field types of the model's fields, is
                // shared by every column.
                DefaultFieldTypeTableCellRenderer cellRenderer = new DefaultFieldTypeTableCellRenderer(FieldUtil.asFieldTypesList(tableModel.getFields()));
                for (int i = 0; i < jTable.getColumnCount(); i++)
                {
                    jTable.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
                }

                // Reattaching the table to the viewport undoes the clearData call made above.
                jScrollPane.setViewportView(jTable);
            }
        }
        catch (Exception ex)
        {
            GuiHelper.showError(this, "Erro na visualização dos dados.", ex);
        }
        finally
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void initComponents()
    {
        jPanelPreviewButtons1 = new JPanel();
        jLabel4 = new JLabel();
        jButtonUpdatePreview = new JButton();
        jScrollPane = new JScrollPane();
        jTable = new JTable();

        setLayout(new BorderLayout());

        jPanelPreviewButtons1.setOpaque(false);
        jPanelPreviewButtons1.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));

        jLabel4.setFont(jLabel4.getFont().deriveFont(jLabel4.getFont().getStyle() | Font.BOLD));
        jLabel4.setText("Visualização:");
        jPanelPreviewButtons1.add(jLabel4);

        jButtonUpdatePreview.setIcon(AppUiIcons.RELOAD);
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle");
        jButtonUpdatePreview.setText(bundle.getString("ACTION_REFRESH"));
        jButtonUpdatePreview.setFocusable(false);
        jButtonUpdatePreview.setHorizontalTextPosition(SwingConstants.RIGHT);
        jButtonUpdatePreview.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonUpdatePreviewActionPerformed(evt);
            }
        });
        jPanelPreviewButtons1.add(jButtonUpdatePreview);

        add(jPanelPreviewButtons1, BorderLayout.PAGE_START);

        // This initial model is replaced by setModel on every successful preview.
        jTable.setModel(new DefaultTableModel(new Object[][]
        {
            { null, null, null, null}, { null, null, null, null}, { null, null, null, null}, { null, null, null, null}
        }, new String[]
        {
            "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        jScrollPane.setViewportView(jTable);

        add(jScrollPane, BorderLayout.CENTER);
    }

    private void jButtonUpdatePreviewActionPerformed(ActionEvent evt)
    {
        // updatePreview manages the cursor itself as well. This outer finally resets it even if
        // something escapes updatePreview's own handling.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            updatePreview();
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private JButton jButtonUpdatePreview;
    private JLabel jLabel4;
    private JPanel jPanelPreviewButtons1;
    private JScrollPane jScrollPane;
    private JTable jTable;

    private class ElementPreviewActivity extends AbstractActivityRunnable implements ActivityRunnable
    {
        /**
         * Stays null when run fails, in which case the error is set instead.
         */
        private ElementDataInputPreviewTableModel previewTableModel;

        public ElementPreviewActivity()
        {
            previewTableModel = null;
        }

        public ElementDataInputPreviewTableModel getPreviewTableModel()
        {
            return previewTableModel;
        }

        @Override
        public String getStatusText()
        {
            return "Lendo dados...";
        }

        @Override
        public void run()
        {
            try
            {
                ElementDataInput elementDataInput = mediator.getElementDataInput();
                EngineService server = mediator.getModelContext().getEngineService();

                Element sourceElement = elementDataInput.getSourceElement();

                List<ElementField> sourceFields = new ArrayList<ElementField>();
                // Only enabled input fields with a non-null source field are used. The same
                // sourceFields list defines both the session's columns and the preview model's
                // columns.
                for (InputField inputField : elementDataInput.getEnabledInputFields())
                {
                    ElementInputField elementInputField = (ElementInputField)inputField;
                    Field sourceField = elementInputField.getSourceField();
                    if (sourceField != null)
                    {
                        sourceFields.add(elementInputField.getSourceField());
                    }
                }

                Filter filter = elementDataInput.getSourceElementFilter();
                // The session is configured with the model id, source element, selected fields,
                // row limit and the input's source element filter.
                ListElementSessionConfig config = new ListElementSessionConfig(mediator.getModelContext().getModel().getId(), sourceElement, sourceFields, ROW_COUNT, filter);

                // The session is started, its data info is read with the returned handle, and it
                // is ended right away. The data must be fetched before endSession.
                String ticket = server.startSession(config);

                // The cast assumes a list element session reports FieldValuesDataInfo.
                FieldValuesDataInfo sessionInfo = (FieldValuesDataInfo)server.getSessionDataInfo(ticket);
                server.endSession(ticket);

                previewTableModel = new ElementDataInputPreviewTableModel(sourceFields, sessionInfo);
            }
            catch (Exception ex)
            {
                // Failures are wrapped and stored with setError; updatePreview shows them after
                // the dialog returns.
                setError(new RuntimeException("Erro na leitura dos dados.", ex));
            }
        }
    }

}
