/*
 * Shows the rows one data step of a data flow produced, in a sortable, filterable table that is
 * filled only on request. startLoad replaces the table model and starts the fetch. One shared
 * listener then follows each model event: it updates the status bar and which actions are enabled,
 * and once loading stops it installs a new row sorter and reapplies any filter. A filter chosen by
 * the user is kept across reloads until it is cleared. Find, copy and export work on the table.
 * Entity creation derives attributes from the step's fields and the loaded values, adds the entity
 * to the model, and can add an output step linked below this step.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.DefaultFieldTypeTableCellRenderer;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.element.FilterDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.EventStatusBar;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.action.ActionCopyAll;
import com.jalvelio.platform.app.ui.util.action.ActionCopySelection;
import com.jalvelio.platform.app.ui.util.action.ActionCopySelectionWithHeader;
import com.jalvelio.platform.app.ui.util.action.ActionExport;
import com.jalvelio.platform.app.ui.util.action.ActionSelectAll;
import com.jalvelio.platform.app.ui.util.action.ActionSelectColumn;
import com.jalvelio.platform.app.ui.util.action.ActionSelectRow;
import com.jalvelio.platform.app.ui.util.io.AbstractTableExportData;
import com.jalvelio.platform.app.ui.util.io.ExportFileDialog;
import com.jalvelio.platform.app.ui.util.table.CachedFieldValuesRowFilter;
import com.jalvelio.platform.app.ui.util.table.CachedFieldValuesRowSorter;
import com.jalvelio.platform.app.ui.util.table.CachedFieldValuesTableModel;
import com.jalvelio.platform.app.ui.util.table.DataTable;
import com.jalvelio.platform.app.ui.util.table.RowNumberTable;
import com.jalvelio.platform.app.ui.util.table.TableFindHelper;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.DataStepFieldProvider;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementFieldMapping;
import com.jalvelio.platform.core.resource.CoreIcons;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataSessionConfig;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.CharUtils;

/**
 * Painel de exibição dos dados intermediários (Conjunto de Dados de Entrada ou
 * de Saída).
 */
class IntermediateDataPanel extends JPanel {

    /**
     * Margin in pixels around a step's 48-pixel box when placing a new output step; it is also the
     * downward stride of that placement search.
     */
    private static final int VIRTUAL_GAP = 12;
    private final DataStep dataStep;
    /**
     * Field list read once at construction; the find helper and the cell renderers use it to get
     * each model column's field type.
     */
    private ListMap<Field> dataStepFields;
    private ModelContext modelContext;
    /**
     * Passed unchanged into the session config to choose which intermediate data set of the step
     * is fetched.
     */
    private Enum outputQualifier;
    private CardLayout cardLayout;
    private final JScrollPane scrollPane;
    private final EventStatusBar statusBar;
    private DataTable table;
    /**
     * Null until the first startLoad; each reload disposes it and puts a new instance in its
     * place.
     */
    private CachedFieldValuesTableModel tableModel;
    /**
     * Rebuilt by the model listener each time a load stops, because every reload brings a new
     * table model.
     */
    private CachedFieldValuesRowSorter rowSorter;
    private JTable rowNumberTable;
    /**
     * One listener instance, attached to every new table model that startLoad creates.
     */
    private final TableModelListener tableModelListener;
    private TableSelectCopyHelper tableSelectCopyHelper;
    private final TableFindHelper tableFindHelper;
    /**
     * Kept across reloads so that the listener can reapply it; null means no filtering.
     */
    private Filter filter;
    private ActionSelectColumn actionSelectColumn;
    private ActionSelectRow actionSelectRow;
    private ActionSelectAll actionSelectAll;
    private ActionLoadData actionLoadData;
    private ActionCancelLoad actionCancelLoad;
    private ActionFilterData actionFilterData;
    private MyActionExportData actionExportData;
    private ActionCreateEntityFromData actionCreateEntity;
    private final ActionListener actionListenerClearItemFilter;

// region Export
    private class IntermediateDataExportData extends AbstractTableExportData {

        /**
         * Reads the panel's current table, so the column order and sorting the user sees are what
         * get exported.
         */
        public IntermediateDataExportData() {
            super(table);
        }

        @Override
        public int getFieldCount() {
            // One extra leading column holds the row sequence; every other index is shifted down
            // by one before it is passed to the base class.
            return super.getFieldCount() + 1;
        }

        @Override
        public String getFieldName(int index) {
            if (index == 0) {
                return "SEQ";
            }
            return super.getFieldName(index - 1);
        }

        @Override
        public Object getFieldValue(int index) {
            if (index == 0) {
                // Rows are numbered from 1, so the first exported row gets SEQ 1.
                return getRow() + 1;
            }
            return super.getFieldValue(index - 1);
        }

        @Override
        public FieldType getFieldType(int index) {
            if (index == 0) {
                return FieldType.BIGINT;
            }
            // The export column index minus one is a view index; it is converted to the model
            // index because the table model's fields are kept in model order.
            int modelIndex = table.convertColumnIndexToModel(index - 1);
            return tableModel.getColumnField(modelIndex).getFieldType();
        }

        @Override
        public String getInitialFileName() {
            // Suggested name: the step name in plain lower case with a .txt extension.
            return StringUtil.toPlainLowerCase(dataStep.getName()) + ".txt";
        }
    }

    private class MyActionExportData extends ActionExport {

        public MyActionExportData() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exportData();
        }
    }
// endregion

// region Load
    private class ActionLoadData extends AbstractAction {

        public ActionLoadData() {
            super("Atualizar");
            putValue(Action.SHORT_DESCRIPTION, "Atualizar");
            putValue(Action.SMALL_ICON, AppUiIcons.RELOAD);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            startLoad();
        }
    }

    private class ActionCancelLoad extends AbstractAction {

        public ActionCancelLoad() {
            super("Cancelar");
            putValue(Action.SMALL_ICON, AppUiIcons.STOP);
            putValue(Action.SHORT_DESCRIPTION, "Cancelar");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cancelLoad();
        }
    }
// endregion

    private class ActionFilterData extends AbstractAction {

        public ActionFilterData() {
            super(AppUiBundle.ACTION_FILTER + "...");
            putValue(Action.SMALL_ICON, AppUiIcons.FILTER);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            filterData();
        }
    }

    private class ActionCreateEntityFromData extends AbstractAction {

        public ActionCreateEntityFromData() {
            super("Criar Entidade...");
            putValue(Action.SHORT_DESCRIPTION, "Criar Entidade...");
            putValue(Action.SMALL_ICON, CoreIcons.ENTITY);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            createEntityFromIntermediateData();
        }
    }

    /**
     * Background work that turns the step's fields into entity attributes, sizing string
     * attributes from the loaded rows; errors are stored with setError instead of being thrown.
     */
    private class BuildEntityAttributesActivity extends AbstractActivityRunnable implements ActivityRunnable {

        private List<Field> fields;
        private ListMap<ValueAttribute> attributes;

        public BuildEntityAttributesActivity(List<Field> fields) {
            this.fields = fields;
        }

        @Override
        public String getStatusText() {
            return "Analisando dados";
        }

        @Override
        public void run() {
            // With no fields there is nothing to build, so an error is recorded and getAttributes
            // stays null.
            if (fields.isEmpty()) {
                setError(new AppException("Nenhum Campo está disponível."));
                return;
            }

            try {
                // Build the Field Definition (FieldDef)
                List<FieldDef> fieldDefs = new ArrayList<>();
                for (Field field : fields) {
                    FieldDef fieldDef = new FieldDef();

                    fieldDef.name = field.getName();

                    // OBJECT fields become BIGINT attributes; every other type keeps its own type.
                    if (field.getFieldType() == FieldType.OBJECT) {
                        // Field Type of Objects will be a big integer field
                        fieldDef.type = FieldType.BIGINT;
                    } else {
                        fieldDef.type = field.getFieldType();
                    }

                    // Starting sizes: strings begin at 1 and grow with the data, numbers get 2,
                    // every other type gets 0.
                    if (field.getFieldType() == FieldType.STRING) {
                        fieldDef.size = 1;
                    } else if (field.getFieldType() == FieldType.NUMBER) {
                        fieldDef.size = 2;
                    } else {
                        fieldDef.size = 0;
                    }

                    fieldDefs.add(fieldDef);
                }

                // Define o tamanho dos Campos de String
                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    for (int column = 0; column < tableModel.getColumnCount(); column++) {

                        FieldDef fieldDef = fieldDefs.get(column);

                        if (fieldDef.type != FieldType.STRING) {
                            continue;
                        }

                        Object value = tableModel.getValueAt(row, column);
                        if (value == null) {
                            continue;
                        }

                        String strValue = value.toString();
                        fieldDef.size = Math.max(fieldDef.size, strValue.length());
                    }
                }

                // Generate Attributes
                attributes = new ArrayListMap<>();
                // Builds one attribute per FieldDef, in field order, so attribute i stays paired
                // with field i; the output-step mappings rely on this.
                for (FieldDef fieldDef : fieldDefs) {
                    ValueAttribute attribute = new ValueAttribute();
                    attribute.setName(fieldDef.name);

                    String persistenceName = attribute.getPersistenceName();

                    // Finds the first ASCII letter of the persistence name; if there is none it
                    // stays -1.
                    int firstLetterIndex = -1;
                    for (int i = 0; i < persistenceName.length(); i++) {
                        if (CharUtils.isAsciiAlpha(persistenceName.charAt(i))) {
                            firstLetterIndex = i;
                            break;
                        }
                    }

                    // O Nome de Persistência deve começar por uma letra
                    if (firstLetterIndex >= 0) {
                        attribute.setPersistenceName(persistenceName.substring(firstLetterIndex));
                    } else {
                        attribute.setPersistenceName("c" + persistenceName);
                    }

                    attribute.setFieldType(fieldDef.type);
                    attribute.setFieldSize(fieldDef.size);

                    attributes.add(attribute);
                }
            } catch (Exception ex) {
                // Any failure while building is wrapped as one creation error, which the caller
                // rethrows.
                setError(new AppException("Erro na criação da Entidade.", ex));
            }
        }

        public ListMap<ValueAttribute> getAttributes() {
            return attributes;
        }
    }

    /**
     * The order of steps matters. initComponents must run first because it creates jPanelMain and
     * the toolbars. initActions must run before showDataPanel, which enables the actions.
     * dataStepFields must be set before the find helper can be used. No data is loaded here; the
     * table stays empty until startLoad.
     */
    public IntermediateDataPanel(ModelContext modelContext, DataStep dataStep, Enum outputQualifier) {
        this.modelContext = modelContext;
        this.outputQualifier = outputQualifier;
        this.tableModel = null;
        initComponents();

        cardLayout = new CardLayout();
        // Replaces the GroupLayout that initComponents set, so the main panel shows one card at a
        // time.
        jPanelMain.setLayout(cardLayout);

        // Table
        table = new DataTable();

        // Columns keep their own widths and the scroll pane scrolls sideways; selecting a column
        // selects cells, not whole rows.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setColumnSelectionAllowed(true);

        // Row Number column
        rowNumberTable = new RowNumberTable(table);

        tableSelectCopyHelper = new TableSelectCopyHelper(this, table, true);

        tableFindHelper = new TableFindHelper(table, new TableFindHelper.TableFindData() {

            @Override
            public String getText(int row, int column) {
                // The row is passed on as a view index, while the column is converted to the model
                // index to find its field. Null cells give null, so the find helper gets no text
                // for them.
                int modelColumn = table.convertColumnIndexToModel(column);
                Object value = table.getValueAt(row, column);
                if (value != null) {
                    Field field = dataStepFields.get(modelColumn);
                    return FieldUtil.toStringValue(field.getFieldType(), value);
                }
                return null;
            }
        });

        // Toolbars
        GuiBuilder.configureToolBar(jToolBarMain);
        GuiBuilder.configureToolBar(jToolBarFind);

        // Table panel
        scrollPane = GuiBuilder.createScrollPane();
        scrollPane.setRowHeaderView(rowNumberTable);
        scrollPane.setViewportView(table);
        // The scroll pane's simple class name is the card key; showDataPanel uses the same key to
        // show it.
        jPanelMain.add(scrollPane, scrollPane.getClass().getSimpleName());

        cardLayout.first(jPanelMain);

        // Actions
        initActions();

        // Table Model Listener
        tableModelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // A load error ends loading. The status shows the error, cancel is turned off, and
                // the data actions are re-enabled only if the model no longer reports loading.
                if (tableModel.getLoadError() != null) {
                    updateStatus(EventStatus.ERROR);
                    actionCancelLoad.setEnabled(false);
                    configureDataActions(!tableModel.isLoading());

                    // Exibe a Mensagem de Erro
                    GuiHelper.showError(IntermediateDataPanel.this, tableModel.getLoadError());
                } else {
                    // While rows are still arriving the status shows RUNNING, or CANCELING once a
                    // cancel has been asked for; no sorter is installed yet.
                    if (tableModel.isLoading()) {
                        if (tableModel.isCanceled()) {
                            updateStatus(EventStatus.CANCELING);
                        } else {
                            updateStatus(EventStatus.RUNNING);
                        }
                    } else {
                        // Loading has stopped, whether finished or canceled. A new sorter for the
                        // current model is built, the kept filter is put back on it, and then it
                        // is attached to the table.
                        rowSorter = new CachedFieldValuesRowSorter(tableModel, modelContext.getCacheProvider());

                        if (filter != null) {
                            initRowFilter();
                        }

                        table.setRowSorter(rowSorter);
                        configureDataActions(true);

                        // After a cancel the cancel action stays as cancelLoad left it, which had
                        // already turned it off.
                        if (tableModel.isCanceled()) {
                            updateStatus(EventStatus.CANCELED);
                        } else {
                            updateStatus(EventStatus.SUCCESS);
                            actionCancelLoad.setEnabled(false);
                        }
                    }

                    // The message appears only when the table has neither rows nor columns.
                    if (table.getRowCount() == 0
                            && table.getColumnCount() == 0) {
                        // Exibe a Mensagem Informativa
                        GuiHelper.showInformation(IntermediateDataPanel.this, "Nenhum registro encontrado.");
                    }
                }
            }
        };

        actionListenerClearItemFilter = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearItemFilter();
            }
        };

        // Status Bar
        statusBar = new EventStatusBar();
        add(statusBar, BorderLayout.SOUTH);

        // Data Step
        this.dataStep = dataStep;
        // Set last: nothing earlier in the constructor reads dataStep directly.
        dataStepFields = dataStep.getFields();

        showDataPanel();
    }

    /**
     * Needs both a filter and a sorter. The filter dialog calls it, and so does the listener once
     * loading stops; that second call lets a filter set during a load take effect afterwards.
     */
    private void initRowFilter() {
        if (filter == null || rowSorter == null) {
            return;
        }

        // Builds a filter manager for the current filter and wraps it as the sorter's row filter,
        // which replaces any earlier row filter.
        FilterManager<Filter> filterManager = (FilterManager) ManagerFactory.newInstance(filter);
        CachedFieldValuesRowFilter rowFilter = new CachedFieldValuesRowFilter(filterManager);
        rowSorter.setRowFilter(rowFilter);
    }

    private void initActions() {
        // Botões de ação da Toolbar
        actionLoadData = new ActionLoadData();
        JButton buttonLoadData = GuiBuilder.createToolBarButton(actionLoadData, false);
        jToolBarMain.add(buttonLoadData);

        actionCancelLoad = new ActionCancelLoad();
        // Cancel stays off until startLoad turns it on.
        actionCancelLoad.setEnabled(false);
        JButton buttonCancelLoad = GuiBuilder.createToolBarButton(actionCancelLoad, false);
        jToolBarMain.add(buttonCancelLoad);

        jToolBarMain.addSeparator();

        // Table actions
        actionSelectAll = new ActionSelectAll(tableSelectCopyHelper);
        actionSelectRow = new ActionSelectRow(tableSelectCopyHelper);
        actionSelectColumn = new ActionSelectColumn(tableSelectCopyHelper);

        ActionCopyAll actionCopyAll = new ActionCopyAll(tableSelectCopyHelper);
        ActionCopySelection actionCopySelection = new ActionCopySelection(tableSelectCopyHelper);
        ActionCopySelectionWithHeader actionCopySelectionWithHeader = new ActionCopySelectionWithHeader(tableSelectCopyHelper);
        JPopupMenu popupMenuTable = new JPopupMenu();
        popupMenuTable.add(actionSelectAll);
        popupMenuTable.add(actionSelectRow);
        popupMenuTable.add(actionSelectColumn);
        popupMenuTable.addSeparator();
        popupMenuTable.add(actionCopyAll);
        popupMenuTable.add(actionCopySelection);
        popupMenuTable.add(actionCopySelectionWithHeader);
        table.setComponentPopupMenu(popupMenuTable);

        jToolBarMain.add(GuiBuilder.createTableCopyToolBarPopupButton(tableSelectCopyHelper));

        jToolBarMain.addSeparator();

        // Filter data
        actionFilterData = new ActionFilterData();
        JButton buttonFilterData = GuiBuilder.createToolBarButton(actionFilterData, false);
        jToolBarMain.add(buttonFilterData);

        jToolBarMain.addSeparator();

        // Export data
        actionExportData = new MyActionExportData();
        JButton buttonExporteData = GuiBuilder.createToolBarButton(actionExportData, false);
        jToolBarMain.add(buttonExporteData);

        jToolBarMain.addSeparator();

        // Cria a Entidade com base nos dados
        actionCreateEntity = new ActionCreateEntityFromData();
        JButton buttonCreateEntity = GuiBuilder.createToolBarButton(actionCreateEntity, false);
        jToolBarMain.add(buttonCreateEntity);

        GuiBuilder.configureToolBar(jToolBarMain);
    }

    /**
     * Turns on or off the actions that work on loaded data. Load and cancel are handled apart from
     * these, and the copy actions are not included.
     */
    private void configureDataActions(boolean enabled) {
        actionSelectColumn.setEnabled(enabled);
        actionSelectRow.setEnabled(enabled);
        actionSelectAll.setEnabled(enabled);
        actionFilterData.setEnabled(enabled);
        actionExportData.setEnabled(enabled);
        actionCreateEntity.setEnabled(enabled);
    }

    /**
     * Order matters. The data actions are turned off and the old sorter is taken off the table
     * before the old model is disposed, so nothing goes on reading the disposed model. The new
     * model gets the listener before loading starts, so it reports every state change.
     */
    public void startLoad() {
        try {
            configureDataActions(false);
            table.setRowSorter(null);
            actionCancelLoad.setEnabled(true);

            if (tableModel != null) {
                tableModel.dispose();
            }

            // Cria um novo modelo da tabela com os Campos do componente
            tableModel = new CachedFieldValuesTableModel(modelContext.getCacheProvider(),
                    modelContext.getEngineService(), dataStep.getFields(), false);

            tableModel.addTableModelListener(tableModelListener);
            table.setModel(tableModel);

            // Aplicar o cell renderer para manter o aspecto legível dos dados dependendo do tipo de Campo
            DefaultFieldTypeTableCellRenderer cellRenderer = new DefaultFieldTypeTableCellRenderer(FieldUtil.asFieldTypesList(dataStepFields));
            // Renderers are set after setModel because setting the model rebuilds the table's
            // columns. Every column shares one renderer built from the field types in order.
            for (int i = 0; i < table.getColumnCount(); i++) {
                table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
            }

            // Names the data to fetch by model id, data flow id, step id and output qualifier;
            // rows are fetched in batches of the application's fetch size.
            GetIntermediateDataSessionConfig sessionConfig = new GetIntermediateDataSessionConfig(modelContext.getModel().getId(),
                    dataStep.getDataFlow().getId(), dataStep.getId(), outputQualifier, AppUiConstants.DATA_FETCH_SIZE);

            tableModel.startLoad(sessionConfig);
        } catch (Exception ex) {
            // A failure while setting up is shown in a dialog and not rethrown; the data actions
            // stay off.
            GuiHelper.showError(table, "Erro na carga dos dados.", ex);
        }
    }

    /**
     * Before the first startLoad there is no model, so this is false.
     */
    public boolean isLoaded() {
        if (tableModel != null) {
            return tableModel.isLoaded();
        }
        return false;
    }

    /**
     * Also false before the first load; clearItemFilter uses it to ignore clears while rows are
     * arriving.
     */
    public boolean isLoading() {
        if (tableModel != null) {
            return tableModel.isLoading();
        }
        return false;
    }

    /**
     * Does nothing unless a load is running. It only asks the model to stop; the listener reports
     * the final CANCELED state once the model stops loading.
     */
    public void cancelLoad() {
        try {
            if (tableModel != null && tableModel.isLoading()) {
                updateStatus(EventStatus.CANCELING);
                tableModel.cancelLoad();

                // Ativa alguns botões de ação
                actionCancelLoad.setEnabled(false);
                // Only filter and export are turned back on right away; the remaining data actions
                // wait for the listener.
                actionFilterData.setEnabled(true);
                actionExportData.setEnabled(true);
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * On first use a filter is created whose fields come from this step, so conditions can refer
     * to the step's columns.
     */
    private void filterData() {
        if (filter == null) {
            filter = new Filter();
            filter.setFieldProvider(new DataStepFieldProvider(dataStep));
        }

        FilterDialog filterDialog = new FilterDialog(SwingUtilities.getWindowAncestor(this));

        if (filterDialog.showOkDialog(filter)) {
            try {
                // If the dialog returns null, the user removed every condition, so this is treated
                // as clearing the filter.
                filter = filterDialog.getFilter();

                if (filter != null) {
                    initRowFilter();

                    // Atualiza a Barra de Status
                    updateStatus(statusBar.getStatus());
                } else {
                    clearItemFilter();
                }
            } catch (Exception ex) {
                GuiHelper.showError(table, "Erro na filtragem dos dados.", ex);
            }
        }
    }

    /**
     * Ignored while loading, so a sorter that is about to be replaced is not touched. Otherwise
     * the filter is dropped and all model rows are shown again.
     */
    private void clearItemFilter() {
        if (!isLoading()) {
            filter = null;
            if (rowSorter != null) {
                rowSorter.setRowFilter(null);
            }
            updateStatus(statusBar.getStatus());
        }
    }

    /**
     * The export data wraps the table as it is at the moment of the click; the dialog is modal and
     * is disposed after it closes.
     */
    private void exportData() {
        IntermediateDataExportData exportData = new IntermediateDataExportData();

        ExportFileDialog dlg = new ExportFileDialog(SwingUtilities.getWindowAncestor(this), exportData);
        dlg.setVisible(true);
        dlg.dispose();
    }

    private void showDataPanel() {
        cardLayout.show(jPanelMain, scrollPane.getClass().getSimpleName());
        configureDataActions(true);
    }

    /**
     * Builds the status text from the view row count and adds the model total only when a filter
     * is set and loading has stopped. Example: 3 rows visible out of 10 gives "3 itens em exibição
     * (de um total de 10 itens)" and a link to clear the filter. One row unfiltered gives "1
     * item".
     */
    private void updateStatus(EventStatus status) {
        // Atualiza a Barra de Status
        statusBar.setStatus(status);

        int rowCount = table.getRowCount();

        StringBuilder statusDescription = new StringBuilder();
        statusDescription.append(rowCount);
        statusDescription.append(" ");
        if (rowCount == 1) {
            statusDescription.append("item");
        } else {
            statusDescription.append("itens");
        }

        // Without the filter clause the link is hidden, so the clear-filter link only shows while
        // a filter is active on a finished or canceled load.
        if (filter != null && tableModel != null && !tableModel.isLoading()) {
            statusDescription.append(" em exibição (de um total de ");
            statusDescription.append(tableModel.getRowCount());
            statusDescription.append(" ");
            if (tableModel.getRowCount() == 1) {
                statusDescription.append("item");
            } else {
                statusDescription.append("itens");
            }
            statusDescription.append(")");
            statusBar.showLinkButton("Remover filtro", Color.BLUE, actionListenerClearItemFilter);
        } else {
            statusBar.hideLinkButton();
        }

        // Atualiza a Descrição
        statusBar.setDescription(statusDescription.toString());

        statusBar.repaint();
    }

    private void findNext() {
        // The search starts from the table's current position and uses the text as typed.
        tableFindHelper.findNext(jTextFieldFind.getText());
    }

    /**
     * Working record for one field while attributes are built: its name, the attribute type and a
     * size that grows for string data.
     */
    private class FieldDef {

        public String name;
        public FieldType type;
        public int size;
    }

    private void createEntityFromIntermediateData() {
        try {
            // Nothing is built without a model, fields and at least one loaded row; the finally
            // block still resets the cursor.
            if (tableModel == null || dataStep.getFields().isEmpty() || tableModel.getRowCount() == 0) {
                // Exibe a Mensagem de Aviso
                GuiHelper.showWarning(this, "Nenhum dado disponível.");
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            DataFlow dataFlow = dataStep.getDataFlow();
            ListMap<Field> fields = dataStep.getFields();

            // Cria uma ou mais variáveis (atributos) da Entidade baseada nos dados da tabela.
            ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
            BuildEntityAttributesActivity attributesActivity = new BuildEntityAttributesActivity(fields);
            // Runs the attribute building with the activity dialog. Any stored error is rethrown
            // here so the catch below shows it.
            activityDialog.run(attributesActivity);
            if (attributesActivity.getError() != null) {
                throw attributesActivity.getError();
            }
            ListMap<ValueAttribute> attributes = attributesActivity.getAttributes();

            NewEntityFromDataDialog dlg = new NewEntityFromDataDialog(SwingUtilities.getWindowAncestor(this));
            // The dialog gets the built attributes and the loaded model; the entity is created
            // only if the user confirms.
            if (dlg.showOkDialog(modelContext.getModel(), attributes, tableModel)) {
                Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
                entity.setName(dlg.getEntityName());

                ListMap<ValueAttribute> selectedAttributes = dlg.getSelectedAttributes();

                // Adiciona os Campos no novo Grupo de Campos da nova Entidade
                entity.getFieldGroup().addAll(selectedAttributes);

                // Nodes are added to the model first, and listeners are told afterwards.
                modelContext.getModel().getEntities().add(entity);
                modelContext.notifyNodeAdded(entity);

                if (dlg.isAddOutputStep()) {
                    // Cria um componente de saída dos dados para a nova Entidade.
                    ElementDataOutput elementDataOutput = NodeBuilder.createDefaultInstance(ElementDataOutput.class);
                    elementDataOutput.setName("Gravação de '" + entity.getName() + "'");
                    elementDataOutput.setElement(entity);

                    // Adiciona os mapeamentos entre os Campos e Atributos
                    for (int i = 0; i < attributes.size(); i++) {
                        ValueAttribute valueAttribute = attributes.get(i);

                        // Verifica se o Atributo foi selecionado pelo usuário
                        if (!selectedAttributes.containsId(valueAttribute.getId())) {
                            continue;
                        }

                        // Obtém o Campo corresponde ao Atributo
                        Field field = fields.get(i);

                        // Adiciona um novo mapeamento entre o Campo e o Atributo
                        ElementFieldMapping mapping = NodeBuilder.createDefaultInstance(ElementFieldMapping.class);
                        mapping.setField(field);
                        mapping.setElementField(valueAttribute);
                        elementDataOutput.getMappings().add(mapping);
                    }

                    // Define o espaço necessário para adicionar o componente abaixo do atual
                    Rectangle rect = getVirtualRequiredSpace(dataStep);

                    // Verifica se não há nenhum componente utilizando o mesmo espaço
                    boolean usedPosition = true;
                    while (usedPosition) {
                        rect.translate(0, VIRTUAL_GAP);

                        usedPosition = false;
                        for (DataStep otherDataStep : dataFlow.getSteps()) {
                            Rectangle otherRect = getVirtualRequiredSpace(otherDataStep);
                            if (rect.intersects(otherRect)) {
                                usedPosition = true;
                                break;
                            }
                        }
                    }

                    // Define a posição do novo componente
                    elementDataOutput.setPositionX((int) rect.getX() + VIRTUAL_GAP);
                    elementDataOutput.setPositionY((int) rect.getY() + VIRTUAL_GAP);

                    dataFlow.getSteps().add(elementDataOutput);
                    modelContext.notifyNodeAdded(elementDataOutput);

                    // Vincula o componente atual ao componente de gravação dos dados
                    DataLink dataLink = DataLink.createInstance(dataStep, elementDataOutput);
                    dataFlow.getLinks().add(dataLink);
                    modelContext.notifyNodeAdded(dataLink);

                    // Exibe a Mensagem Informativa
                    GuiHelper.showInformation(this, "Entidade '" + entity.getName() + "' criada com sucesso.\n"
                            + "Um componente para gravação dos dados na nova entidade foi adicionado ao Fluxo de Dados.");
                } else {
                    // Exibe a Mensagem Informativa
                    GuiHelper.showInformation(this, "Entidade '" + entity.getName() + "' criada com sucesso.");
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            // Runs on every path, including the early warning return and any error.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Box of a step: a fixed 48 by 48 square whose corner sits VIRTUAL_GAP above and to the left
     * of the step's position.
     */
    private Rectangle getVirtualRequiredSpace(DataStep step) {
        final int size = 48;
        final int x = step.getPositionX() - VIRTUAL_GAP;
        final int y = step.getPositionY() - VIRTUAL_GAP;
        return new Rectangle(x, y, size, size);
    }

    /**
     * Does nothing before the first load; otherwise the current model clears its temporary cache.
     */
    public void clearCache() {
        if (tableModel != null) {
            tableModel.clearTempCache();
        }
    }

    /**
     * Releases the current model, if there is one; this panel does not dispose the table model
     * anywhere else except in startLoad.
     */
    public void dispose() {
        if (tableModel != null) {
            tableModel.dispose();
        }
    }

    // Variables declaration - do not modify                     
    private JButton jButtonFind;
    private JPanel jPanelMain;
    private JPanel jPanelTop;
    private JTextField jTextFieldFind;
    private JToolBar jToolBarFind;
    private JToolBar jToolBarMain;
    // End of variables declaration                   

    private void initComponents() {

        jPanelMain = new JPanel();
        jPanelTop = new JPanel();
        jToolBarFind = new JToolBar();
        jTextFieldFind = new JTextField();
        jButtonFind = new JButton();
        jToolBarMain = new JToolBar();

        // The panel uses BorderLayout: toolbars at the top, the main card panel in the centre, and
        // the status bar at the bottom, added by the constructor.
        setLayout(new BorderLayout());

        GroupLayout jPanelMainLayout = new GroupLayout(jPanelMain);
        jPanelMain.setLayout(jPanelMainLayout);
        jPanelMainLayout.setHorizontalGroup(
                jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 403, Short.MAX_VALUE)
        );
        jPanelMainLayout.setVerticalGroup(
                jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 270, Short.MAX_VALUE)
        );

        add(jPanelMain, BorderLayout.CENTER);

        jPanelTop.setLayout(new GridBagLayout());

        jToolBarFind.setFloatable(false);
        jToolBarFind.setRollover(true);

        // Minimum, preferred and maximum are all set to 150 by 26, so the toolbar layout cannot
        // stretch or shrink the find field.
        jTextFieldFind.setMaximumSize(new Dimension(150, 26));
        jTextFieldFind.setMinimumSize(new Dimension(150, 26));
        jTextFieldFind.setPreferredSize(new Dimension(150, 26));
        jTextFieldFind.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTextFieldFindKeyPressed(evt);
            }
        });
        jToolBarFind.add(jTextFieldFind);

        jButtonFind.setIcon(AppUiIcons.FIND);
        jButtonFind.setToolTipText("Localizar texto");
        jButtonFind.setFocusable(false);
        jButtonFind.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonFind.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonFindActionPerformed(evt);
            }
        });
        jToolBarFind.add(jButtonFind);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The find toolbar takes the second grid column and gets no extra width, so it stays at
        // the right end.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanelTop.add(jToolBarFind, gridBagConstraints);

        jToolBarMain.setRollover(true);
        jToolBarMain.setMaximumSize(new Dimension(16, 26));
        jToolBarMain.setMinimumSize(new Dimension(16, 26));
        jToolBarMain.setPreferredSize(new Dimension(16, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The main toolbar fills the first column and takes all the extra width, pushing the find
        // toolbar to the right.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelTop.add(jToolBarMain, gridBagConstraints);

        add(jPanelTop, BorderLayout.PAGE_START);
    }

    private void jTextFieldFindKeyPressed(KeyEvent evt) {
        // Only Enter starts a search; other keys just edit the text.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            findNext();
        }
    }

    /**
     * The button does the same as pressing Enter in the find field.
     */
    private void jButtonFindActionPerformed(ActionEvent evt) {
        findNext();
    }
}
