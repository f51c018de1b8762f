/*
 * Shows the rows of an element group result in a sortable table with row numbers, and lets the
 * user open selected rows or linked values as browser sites, filter rows, find text, copy cells
 * and export. Data arrives through startSessionLoad, which loads in the background and reports
 * through the caller's callback via the internal relay tableModelDataLoadCallback, or through
 * loadFromListView, which loads directly with no callback. Both go through prepareLoad, which
 * swaps in a new ListResultTableModel and its renderers. When a session load ends without error,
 * the relay installs a new CachedFieldValuesRowSorter and reapplies any kept filter; filterData
 * and clearItemFilter then work on that sorter and on the caller's callback.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.element.ElementFieldValueFormatter;
import com.jalvelio.platform.app.ui.browser.element.ElementSite;
import com.jalvelio.platform.app.ui.browser.element.PictureCompSite;
import com.jalvelio.platform.app.ui.edit.element.FilterDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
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
import com.jalvelio.platform.app.ui.util.table.DataLoadCallback;
import com.jalvelio.platform.app.ui.util.table.DataTable;
import com.jalvelio.platform.app.ui.util.table.RowNumberTable;
import com.jalvelio.platform.app.ui.util.table.TableFindHelper;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.presentation.ListView;
import com.jalvelio.platform.core.node.element.presentation.ListViewColumn;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.FieldValuesSessionConfig;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Result panel for one element group site; the table model, row sorter and filter are replaced or
 * reset on every load, while the table, helpers and actions built in init live as long as the
 * panel.
 */
class ListResultPanel extends ResultPanel {

    /**
     * Renderer for the key column: the icon is set once in the constructor and kept for every
     * cell, while the superclass still fills in each cell's text.
     */
    private static class IconTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

        public IconTableCellRenderer(Icon icon) {
            setIcon(icon);
            setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        }
    }

    /**
     * One shared instance renders every column after the key column. A non-null value of an OBJECT
     * field shows only an icon: the linked element's icon for a LinkField, otherwise the field's
     * own icon. Every other case, including a null OBJECT value, shows formatted text.
     */
    private static class ElementListTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

        public ElementListTableCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call sets the selection colours, border and default text first; the
            // branches below then overwrite icon, text and alignment.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            ListResultTableModel tableModel = (ListResultTableModel) table.getModel();

            // The table may show columns in a different order from the model, and getColumnField
            // is indexed by model column.
            int modelColumn = table.convertColumnIndexToModel(column);
            ElementField field = (ElementField) tableModel.getColumnField(modelColumn);

            if (field.getFieldType() == FieldType.OBJECT && value != null) {
                if (field instanceof LinkField) {
                    setIcon(((LinkField) field).getLinkedElement().getIcon(IconType.SMALL));
                } else {
                    setIcon(field.getIcon(IconType.SMALL));
                }
                setText(null);
                setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
            } else {
                // The icon has to be cleared because this one renderer is reused for every cell,
                // so an icon from an earlier OBJECT cell would otherwise remain.
                setIcon(null);
                setText(ElementFieldValueFormatter.getText(field, value));
                setHorizontalAlignment(ElementFieldValueFormatter.getHorizontalAlignament(field));
            }

            return this;
        }
    }

    /**
     * Export view that puts a SEQ column first, then only the columns whose field is non-null and
     * not OBJECT, in the table's current view order. The list maps an export index to a view
     * column index. For example, with view columns 0 to 3 where column 2 is OBJECT, it holds [-1,
     * 0, 1, 3], so getFieldCount returns 4. The -1 is never read, because every getter handles
     * index 0 itself.
     */
    private class ListResultExportData extends AbstractTableExportData {

        private final List<Integer> exportColumnIndexToTableColumnIndex = new ArrayList<>();

        public ListResultExportData() {
            super(ListResultPanel.this.table);

            exportColumnIndexToTableColumnIndex.add(-1); //SEQ column

            // The mapping is a snapshot of the column order when the export starts; later column
            // moves do not change it.
            for (int column = 0; column < table.getColumnCount(); ++column) {
                int modelColumn = getTable().convertColumnIndexToModel(column);
                Field field = tableModel.getColumnField(modelColumn);
                if (field != null && field.getFieldType() != FieldType.OBJECT) {
                    exportColumnIndexToTableColumnIndex.add(column);
                }
            }
        }

        @Override
        public int getFieldCount() {
            return exportColumnIndexToTableColumnIndex.size();
        }

        @Override
        public String getFieldName(int index) {
            if (index == 0) {
                return "SEQ";
            }
            // The base class receives the mapped view column index, not the export index.
            return super.getFieldName(exportColumnIndexToTableColumnIndex.get(index));
        }

        @Override
        public Object getFieldValue(int index) {
            if (index == 0) {
                // Shifts the base class row by one, so the first exported row gets SEQ 1.
                return getRow() + 1;
            }
            return super.getFieldValue(exportColumnIndexToTableColumnIndex.get(index));
        }

        @Override
        public FieldType getFieldType(int index) {
            if (index == 0) {
                return FieldType.BIGINT;
            }
            int tableColumnIndex = exportColumnIndexToTableColumnIndex.get(index);
            // The mapping holds view indices, so the index is converted once more before the field
            // type is looked up.
            int modelColumnIndex = getTable().convertColumnIndexToModel(tableColumnIndex);
            return tableModel.getColumnField(modelColumnIndex).getFieldType();
        }

        @Override
        public String getInitialFileName() {
            // The suggested file name is the element name in plain lower case with a .txt suffix.
            return StringUtil.toPlainLowerCase(site.getElement().getName()) + ".txt";
        }
    }

    /**
     * A single instance backs both the toolbar button and the popup menu entry that open the
     * selected cells as sites.
     */
    private class ActionExploreSelectedCells extends AbstractAction {

        public ActionExploreSelectedCells() {
            super(AppUiBundle.ACTION_EXPLORE);
            putValue(AbstractAction.SMALL_ICON, AppUiIcons.EXPLORE);
            putValue(AbstractAction.SHORT_DESCRIPTION, AppUiBundle.getString("ElementListPanel_EXPLORE_SHORT_DESCRIPTION"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exploreSelectedCells();
        }
    }

    /**
     * Export action that sends the click to exportData, so the data source is this panel's table.
     */
    private class MyActionExportData extends ActionExport {

        @Override
        public void actionPerformed(ActionEvent e) {
            exportData();
        }

    }

    /**
     * The trailing "..." on the label marks that the action opens a dialog before anything is
     * filtered.
     */
    private class ActionFilterData extends AbstractAction {

        public ActionFilterData() {
            super(AppUiBundle.ACTION_FILTER + "...");
            putValue(SMALL_ICON, AppUiIcons.FILTER);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            filterData();
        }
    }

    /**
     * Gives a Filter the same columns that export uses: non-null, non-OBJECT fields in the current
     * view order. The columns are read from the table at each call, so the result follows
     * whichever table model is loaded at that time.
     */
    private class ListResultFieldProvider implements FieldProvider {

        @Override
        public ListMap<? extends Field> getFields() {
            ListMap<Field> fields = new ArrayListMap<>();

            for (int column = 0; column < table.getColumnCount(); ++column) {
                int modelColumn = table.convertColumnIndexToModel(column);
                Field field = tableModel.getColumnField(modelColumn);
                if (field != null && field.getFieldType() != FieldType.OBJECT) {
                    fields.add(field);
                }
            }

            return fields;
        }

        @Override
        public Field getFieldById(String fieldId) {
            // Linear scan in view order; returns the first matching field, or null when no column
            // matches or the match is an OBJECT field.
            for (int column = 0; column < table.getColumnCount(); ++column) {
                int modelColumn = table.convertColumnIndexToModel(column);
                Field field = tableModel.getColumnField(modelColumn);
                if (field != null && field.getFieldType() != FieldType.OBJECT && field.getId().equals(fieldId)) {
                    return field;
                }
            }
            return null;
        }
    };

    /**
     * Source of the element, browser and cache provider used by loading, rendering and exploring.
     */
    private final ElementGroupSite site;
    private DataTable table;
    private ListResultTableModel tableModel;
    private CachedFieldValuesRowSorter rowSorter;
    private JTable rowNumberTable;
    private final TableModelListener tableModelListener;
    private TableSelectCopyHelper tableSelectCopyHelper;
    private TableFindHelper tableFindHelper;
    /**
     * Kept across loads and reapplied when a session load ends without error; null means no
     * filtering.
     */
    private Filter filter;
    private ActionFilterData actionFilterData;
    private ActionExport actionExportData;

    private final boolean autoExploreSingleResult;
    /**
     * Callback passed to the latest startSessionLoad; loadFromListView sets it to null.
     */
    private DataLoadCallback dataLoadCallback;
    /**
     * Relay given to the table model; it toggles the filter and export actions and forwards events
     * to dataLoadCallback.
     */
    private DataLoadCallback tableModelDataLoadCallback;

    /**
     * Creates new form ListResultPanel
     */
    public ListResultPanel(ElementGroupSite site) {
        super(new BorderLayout());
        this.site = site;
        this.dataLoadCallback = null;
        this.tableModel = null;
        this.table = null;
        this.tableModelListener = null;
        this.autoExploreSingleResult = false;

        // initComponents must run first, because init adds buttons to jToolBarResults and
        // configures jToolBarFind, and both are created there.
        initComponents();
        init();
    }

    private void init() {
        table = new DataTable();
        // With auto-resize off, columns keep their own widths and the table scrolls horizontally.
        // Cell selection allows the rectangular row-by-column selections that exploreSelectedCells
        // walks through.
        table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        table.setCellSelectionEnabled(true);

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens the selection only when exactly one row is selected.
                if (e.getClickCount() > 1 && table.getSelectedRowCount() == 1) {
                    exploreSelectedCells();
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A right click on a cell outside the current selection moves the selection to
                // that cell, so popup actions act on the cell under the pointer. A click inside
                // the selection keeps a multi-cell selection intact.
                if (SwingUtilities.isRightMouseButton(e)) {
                    int row = table.rowAtPoint(e.getPoint());
                    int column = table.columnAtPoint(e.getPoint());
                    if (!table.isCellSelected(row, column)) {
                        table.setRowSelectionInterval(row, row);
                        table.setColumnSelectionInterval(column, column);
                    }
                }
            }
        });

        // Shown as the scroll pane's row header so the row numbers scroll vertically with the
        // table.
        rowNumberTable = new RowNumberTable(table);

        // This one helper is shared by every select and copy action created below and by the
        // toolbar copy button.
        tableSelectCopyHelper = new TableSelectCopyHelper(this, table, true);
        tableFindHelper = new TableFindHelper(table, new TableFindHelper.TableFindData() {

            @Override
            public String getText(final int row, final int column) {
                // Find runs on view coordinates; the model column is needed only to look up the
                // field. Columns whose field is null or OBJECT return null.
                int modelColumn = table.convertColumnIndexToModel(column);
                ElementField field = (ElementField) tableModel.getColumnField(modelColumn);
                if (field != null && field.getFieldType() != FieldType.OBJECT) {
                    // The cell value is turned into text with ElementFieldUtil.toStringValue, then
                    // trimmed and lower-cased before TableFindHelper receives it.
                    Object value = ElementFieldUtil.toStringValue(field, table.getValueAt(row, column));
                    String strValue = (value == null) ? null : value.toString().trim().toLowerCase();
                    return strValue;
                }
                return null;
            }
        });

        JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
        scrollPane.setRowHeaderView(rowNumberTable);
        add(scrollPane, BorderLayout.CENTER);

        tableModelDataLoadCallback = new DataLoadCallback() {

            @Override
            public void onStart() {
                // The caller's onStart is not called here; startSessionLoad calls it before the
                // load begins.
                actionFilterData.setEnabled(false);
                actionExportData.setEnabled(false);
            }

            @Override
            public void onProgress(int dataCount) {
                dataLoadCallback.onProgress(dataCount);
            }

            @Override
            public void onFilter(int dataCount, int filteredOutDataCount) {
                dataLoadCallback.onFilter(dataCount, filteredOutDataCount);
            }

            @Override
            public void onError(Exception error) {
                dataLoadCallback.onError(error);
            }

            @Override
            public void onSuccess(int dataCount) {
                actionFilterData.setEnabled(true);
                actionExportData.setEnabled(true);

                // For exactly one loaded item, cell (0, 0) is selected and explored, so the key
                // column opens that item's site.
                if (autoExploreSingleResult) {
                    if (tableModel.getDataCount() == 1) {
                        table.setRowSelectionInterval(0, 0);
                        table.setColumnSelectionInterval(0, 0);
                        exploreSelectedCells();
                    }
                }

                // The caller gets onSuccess first; endedWithoutError may then send onSuccess again
                // followed by onFilter.
                dataLoadCallback.onSuccess(dataCount);
                endedWithoutError(dataCount);
            }

            @Override
            public void onCanceled(int dataCount) {
                // A cancelled load still re-enables the actions and installs a sorter, so the rows
                // loaded so far can be sorted, filtered and exported.
                actionFilterData.setEnabled(true);
                actionExportData.setEnabled(true);

                dataLoadCallback.onCanceled(dataCount);
                endedWithoutError(dataCount);
            }

            // Runs after a successful or cancelled load. prepareLoad removes any sorter, so the
            // table cannot be sorted while loading. A new sorter is built for this table model,
            // and columns whose field is null or OBJECT are made unsortable.
            private void endedWithoutError(int dataCount) {
                rowSorter = new CachedFieldValuesRowSorter(tableModel, site.getBrowser().getContext().getCacheProvider());
                table.setRowSorter(rowSorter);
                for (int column = 0; column < tableModel.getColumnCount(); ++column) {
                    Field field = tableModel.getColumnField(column);
                    if (field == null || field.getFieldType() == FieldType.OBJECT) {
                        rowSorter.setSortable(column, false);
                    }
                }
                // Reapplies a filter kept from an earlier load. For example, with 100 model rows
                // of which 30 stay visible, the caller gets onSuccess(dataCount), then
                // onFilter(30, 70).
                if (filter != null) {
                    if (checkInvalidFilter()) {
                        dataLoadCallback.onSuccess(dataCount);
                        FilterManager<Filter> filterManager = (FilterManager<Filter>) ManagerFactory.newInstance(filter);
                        CachedFieldValuesRowFilter rowFilter = new CachedFieldValuesRowFilter(filterManager);
                        rowSorter.setRowFilter(rowFilter);
                        dataLoadCallback.onFilter(table.getRowCount(), tableModel.getRowCount() - table.getRowCount());
                    } else {
                        // When validate throws InvalidNodeException, the filter is kept but not
                        // applied, and the caller gets a warning.
                        dataLoadCallback.onWarning("Filtro inválido.");
                    }
                }

                // Auto links are refreshed after every load that ends without error.
                site.getBrowser().updateAutoLinks();
            }

            @Override
            public void onWarning(String message) {
                dataLoadCallback.onWarning(message);
            }
        };

        JPopupMenu popupMenuTable = new JPopupMenu();

        // The same action goes on the toolbar and the popup, so enabling it or changing its icon
        // affects both.
        ActionExploreSelectedCells actionExploreSelectedCells = new ActionExploreSelectedCells();
        JButton buttonExplore = GuiBuilder.createToolBarButton(actionExploreSelectedCells, false);
        jToolBarResults.add(buttonExplore);
        popupMenuTable.add(actionExploreSelectedCells);

        ActionSelectAll actionSelectAll = new ActionSelectAll(tableSelectCopyHelper);
        ActionSelectRow actionSelectRow = new ActionSelectRow(tableSelectCopyHelper);
        ActionSelectColumn actionSelectColumn = new ActionSelectColumn(tableSelectCopyHelper);

        ActionCopyAll actionCopyAll = new ActionCopyAll(tableSelectCopyHelper);
        ActionCopySelection actionCopySelection = new ActionCopySelection(tableSelectCopyHelper);
        ActionCopySelectionWithHeader actionCopySelectionWithHeader = new ActionCopySelectionWithHeader(tableSelectCopyHelper);

        popupMenuTable.addSeparator();
        popupMenuTable.add(actionSelectAll);
        popupMenuTable.add(actionSelectRow);
        popupMenuTable.add(actionSelectColumn);

        popupMenuTable.addSeparator();
        popupMenuTable.add(actionCopyAll);
        popupMenuTable.add(actionCopySelection);
        popupMenuTable.add(actionCopySelectionWithHeader);

        table.setComponentPopupMenu(popupMenuTable);

        jToolBarResults.addSeparator();
        jToolBarResults.add(GuiBuilder.createTableCopyToolBarPopupButton(tableSelectCopyHelper));

        jToolBarResults.addSeparator();
        actionFilterData = new ActionFilterData();
        // The filter and export actions start disabled; the relay enables them when a session load
        // ends.
        actionFilterData.setEnabled(false);
        jToolBarResults.add(GuiBuilder.createToolBarButton(actionFilterData, false));

        jToolBarResults.addSeparator();
        actionExportData = new MyActionExportData();
        actionExportData.setEnabled(false);
        jToolBarResults.add(GuiBuilder.createToolBarButton(actionExportData, false));

        GuiBuilder.configureToolBar(jToolBarResults);
        GuiBuilder.configureToolBar(jToolBarFind);
    }

    /**
     * Same as the three-argument form with autoExploreSingleResult set to false.
     */
    public void startSessionLoad(FieldValuesSessionConfig sessionConfig, DataLoadCallback dataLoadCallback) {
        startSessionLoad(sessionConfig, dataLoadCallback, false);
    }

    /**
     * Order: store the callback, signal onStart, rebuild the model, then start the background load
     * with the relay. Any exception along the way, including one from prepareLoad, goes to the
     * caller's onError instead of being thrown.
     */
    public void startSessionLoad(FieldValuesSessionConfig sessionConfig, DataLoadCallback dataLoadCallback, boolean autoExploreSingleResult) {
        try {
            this.dataLoadCallback = dataLoadCallback;

            this.dataLoadCallback.onStart();

            // The session's field ids become the table columns, in the same order.
            prepareLoad(Arrays.asList(sessionConfig.getFieldsToLoadIds()));
            tableModel.startLoad(sessionConfig, tableModelDataLoadCallback);
        } catch (Exception ex) {
            this.dataLoadCallback.onError(ex);
        }
    }

    /**
     * Loads data that has already been fetched, with columns in the list view's order. No callback
     * reaches the table model here, so the relay's steps that install the row sorter and reapply
     * the filter do not run. Failures are rethrown as RuntimeException with a localized message.
     */
    public void loadFromListView(ListView listView, FieldValuesDataInfo dataInfo) {
        try {
            dataLoadCallback = null;

            List<String> fieldIds = new ArrayList<>();
            for (ListViewColumn column : listView.getColumns()) {
                fieldIds.add(column.getFieldId());
            }

            prepareLoad(fieldIds);
            tableModel.load(dataInfo);
        } catch (Exception ex) {
            throw new RuntimeException(AppUiBundle.getString("ElementListPanel_MESSAGE_ERROR_LOADING_DATA"), ex);
        }
    }

    /**
     * Replaces the table model. The old one is cancelled and detached first, columns are built
     * from the element's fields by id, and the new model is installed with fresh renderers. The
     * old model is disposed last, once the table no longer uses it.
     */
    private void prepareLoad(List<String> fieldIds) {
        ListResultTableModel previousTableModel = tableModel;
        if (previousTableModel != null) {
            previousTableModel.cancelLoad();
            previousTableModel.removeTableModelListener(tableModelListener);
            tableModel = null;
        }

        // The actions stay disabled until the relay reports that the new load has ended.
        actionFilterData.setEnabled(false);
        actionExportData.setEnabled(false);

        List<ElementField> fields = new ArrayList<>();
        for (String fieldId : fieldIds) {
            fields.add(site.getElement().getFieldById(fieldId));
        }

        tableModel = new ListResultTableModel(
                site.getBrowser().getContext().getCacheProvider(),
                site.getBrowser().getContext().getEngineService(), fields);
        tableModel.addTableModelListener(tableModelListener);

        // The existing sorter was built for the old model; it is dropped here, and a new one is
        // made only when a session load ends.
        table.setRowSorter(null);
        table.setModel(tableModel);

        // Column 0 is the key column; it gets the element's small icon and a fixed preferred width
        // of 50.
        TableColumn firstColumn = table.getColumnModel().getColumn(0);
        firstColumn.setCellRenderer(new IconTableCellRenderer(site.getElement().getIcon(IconType.SMALL)));
        firstColumn.setPreferredWidth(50);

        ElementListTableCellRenderer cellRenderer = new ElementListTableCellRenderer();

        // Every column after the key column shares the single renderer instance created above.
        for (int i = 1; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(cellRenderer);
        }

        if (previousTableModel != null) {
            previousTableModel.dispose();
        }
    }

    @Override
    public boolean isLoading() {
        // Without a model nothing is loading, so this returns false.
        if (tableModel != null) {
            if (tableModel.isLoading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancelLoad() {
        try {
            // Nothing happens unless a load is running. After cancelling, the actions are
            // re-enabled here because the relay's onCanceled may not follow. Errors go to the
            // caller's callback.
            if (tableModel != null && tableModel.isLoading()) {
                tableModel.cancelLoad();

                actionFilterData.setEnabled(true);
                actionExportData.setEnabled(true);
            }
        } catch (Exception ex) {
            dataLoadCallback.onError(ex);
        }
    }

    @Override
    public void exploreItems() {
        // Warns instead of exploring when no model exists, a load is running, or no rows are
        // visible.
        if (tableModel == null) {
            GuiHelper.showWarning(this, AppUiBundle.getString("ElementListPanel_MESSAGE_DATA_NOT_LOADED"));
        } else if (tableModel.isLoading()) {
            GuiHelper.showWarning(this, AppUiBundle.getString("ElementListPanel_MESSAGE_DATA_STILL_LOADING"));
        } else if (table != null && table.getRowCount() > 0) {
            // Selects view column 0 across all visible rows, so rows hidden by the filter are not
            // explored.
            table.setColumnSelectionInterval(0, 0);
            table.setRowSelectionInterval(0, table.getRowCount() - 1);
            exploreSelectedCells();
        } else {
            GuiHelper.showWarning(this, AppUiBundle.getString("ElementListPanel_MESSAGE_NO_ITEMS_TO_EXPLORE"));
        }
    }

    private void exploreSelectedCells() {
        // Asks for confirmation above 50 selected cells; for example, 10 rows by 6 columns is 60
        // cells and asks first.
        if (table.getSelectedColumnCount() * table.getSelectedRowCount() > 50) {
            if (!GuiHelper.showConfirmation(this, AppUiBundle.getString("ElementListPanel_MESSAGE_WARNING_MANY_COMPONENTS"))) {
                return;
            }
        }

        try {
            // The wait cursor is restored in the finally block even when exploring fails.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            MaximumSitesExceededException maximumSitesExceededException = null;
            Element element = site.getElement();

            // A PictureComparator element uses only the first selected row and the value at field
            // index 1. Elsewhere in this method, table model column c maps to field index c - 1.
            if (element instanceof PictureComparator) {
                // Is pictures comparison
                PictureComparator pictureComp = (PictureComparator) element;
                int realRow = table.convertRowIndexToModel(table.getSelectedRow());
                Object comparedPictureKeyValue = tableModel.getFieldValue(realRow, 1);
                PictureCompSite pictureCompItem = new PictureCompSite(pictureComp, comparedPictureKeyValue);

                // The site is added and loaded before the link and navigation, so goTo finds a
                // loaded site.
                site.getBrowser().addSite(pictureCompItem);
                site.getBrowser().loadSite(pictureCompItem.getId());
                site.getBrowser().addLink(new Link(site, pictureCompItem));
                site.getBrowser().goTo(pictureCompItem);
            } else {
                // Is simple entity list
                ElementSite lastAddedSite = null;

                try {
                    // Each selected row is converted to its model row; selected columns are
                    // visited in ascending view order. gap starts at 1 for each row, is passed to
                    // addSite, and rises after each site handled in that row.
                    for (int row : table.getSelectedRows()) {
                        int modelRow = table.convertRowIndexToModel(row);
                        int gap = 1;
                        ElementSite childElementSite = null;
                        for (int column : table.getSelectedColumns()) {
                            int modelColumn = table.convertColumnIndexToModel(column);
                            if (modelColumn == 0) {
                                // Is key field
                                Object keyValue = tableModel.getKeyValue(modelRow);
                                // An existing site with the same id (element id plus the key text)
                                // is reused instead of being added again; the link is added in
                                // either case.
                                childElementSite = (ElementSite) site.getBrowser().getSite(element.getId() + keyValue.toString());
                                if (childElementSite == null) {
                                    childElementSite = new ElementSite(element, keyValue);
                                    site.getBrowser().addSite(childElementSite, site, gap);
                                    site.getBrowser().loadSite(childElementSite.getId());
                                }
                                site.getBrowser().addLink(new Link(site, childElementSite));
                                lastAddedSite = childElementSite;
                                ++gap;
                            } else {
                                // Is entity field
                                ElementField elementField = (ElementField) tableModel.getColumnField(modelColumn);
                                // Only OBJECT columns, which are treated as LinkField, open sites;
                                // other non-key columns are passed over.
                                if (elementField.getFieldType() == FieldType.OBJECT) {
                                    LinkField linkField = (LinkField) elementField;
                                    // Field values leave out the key column, so table model column
                                    // 3 reads field index 2.
                                    Object elementFieldValue = tableModel.getFieldValue(modelRow, modelColumn - 1);

                                    // A null link value opens nothing and does not advance gap.
                                    if (elementFieldValue != null) {
                                        ElementSite elementSite = (ElementSite) site.getBrowser().getSite(linkField.getLinkedElement().getId() + elementFieldValue.toString());

                                        if (elementSite == null) {
                                            elementSite = new ElementSite(linkField.getLinkedElement(), elementFieldValue);
                                            lastAddedSite = elementSite;
                                            site.getBrowser().addSite(elementSite, site, gap);
                                            site.getBrowser().loadSite(elementSite.getId());
                                        } else {
                                            lastAddedSite = elementSite;
                                        }

                                        // Once the key column has been handled in this row, later
                                        // link cells in the same row get no direct link from the
                                        // group site.
                                        if (childElementSite == null) {
                                            site.getBrowser().addLink(new Link(site, elementSite));
                                        }
                                        ++gap;
                                    }
                                }
                            }
                        }
                    }
                } catch (MaximumSitesExceededException ex) {
                    maximumSitesExceededException = ex;
                }

                // Auto links are refreshed only when at least one site was added or found.
                if (lastAddedSite != null) {
                    site.getBrowser().updateAutoLinks();
                }

                if (maximumSitesExceededException != null) {
                    GuiHelper.showWarning(this, maximumSitesExceededException.getMessage());
                } else {
                    // The browser moves to the site only for a single-cell selection; larger
                    // selections just add sites.
                    if (table.getSelectedRowCount() == 1 && table.getSelectedColumnCount() == 1 && lastAddedSite != null) {
                        site.getBrowser().goTo(lastAddedSite);
                    }

                    // This warning appears when the selection held no key cell and no non-null
                    // link cell.
                    if (lastAddedSite == null) {
                        GuiHelper.showWarning(this, AppUiBundle.getString("ElementListPanel_MESSAGE_SELECT_ENTITY_CELLS"));
                    }
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void updateModel(Model model) {
    }

    private void findNext() {
        tableFindHelper.findNext(jTextFieldFind.getText());
    }

    /**
     * The first call creates an empty filter whose fields come from ListResultFieldProvider. It
     * uses rowSorter and dataLoadCallback, which a session load sets up; the relay enables the
     * action that calls this only when such a load ends.
     */
    public void filterData() {
        if (filter == null) {
            filter = new Filter();
            filter.setFieldProvider(new ListResultFieldProvider());
        }
        FilterDialog filterDialog = new FilterDialog(SwingUtilities.getWindowAncestor(this));
        if (filterDialog.showOkDialog(filter)) {
            try {
                filter = filterDialog.getFilter();
                if (filter != null) {
                    // Same reporting order as endedWithoutError: with 100 loaded and 30 matching,
                    // the caller gets onSuccess(100), then onFilter(30, 70).
                    dataLoadCallback.onSuccess(tableModel.getDataCount());
                    FilterManager<Filter> filterManager = (FilterManager<Filter>) ManagerFactory.newInstance(filter);
                    CachedFieldValuesRowFilter rowFilter = new CachedFieldValuesRowFilter(filterManager);
                    rowSorter.setRowFilter(rowFilter);
                    dataLoadCallback.onFilter(table.getRowCount(), tableModel.getRowCount() - table.getRowCount());
                } else {
                    clearItemFilter();
                }
            } catch (Exception ex) {
                GuiHelper.showError(table, "Erro na filtragem dos dados.", ex);
            }
        }

        // Runs whether or not the dialog was confirmed; a filter with no parts becomes null, so a
        // later load does not reapply it.
        if (filter != null && filter.getParts().isEmpty()) {
            filter = null;
        }
    }

    /**
     * Applies the kept filter through a new row filter without validating it first, or clears
     * filtering when none is kept.
     */
    private void checkFilter() {
        if (filter != null) {
            FilterManager<Filter> filterManager = (FilterManager<Filter>) ManagerFactory.newInstance(filter);
            CachedFieldValuesRowFilter rowFilter = new CachedFieldValuesRowFilter(filterManager);
            rowSorter.setRowFilter(rowFilter);
            dataLoadCallback.onFilter(table.getRowCount(), tableModel.getRowCount() - table.getRowCount());
        } else {
            clearItemFilter();
        }
    }

    /**
     * The export view is built when the action runs, so it uses the column order at that moment;
     * the dialog is disposed as soon as setVisible returns.
     */
    private void exportData() {
        ListResultExportData exportData = new ListResultExportData();
        ExportFileDialog dlg = new ExportFileDialog(SwingUtilities.getWindowAncestor(this), exportData);
        dlg.setVisible(true);
        dlg.dispose();
    }

    @Override
    public boolean containsKeyValue(Object keyValue) {
        // Without a loaded model, no key value is contained.
        if (tableModel != null) {
            return tableModel.containsKeyValue(keyValue);
        }
        return false;
    }

    @Override
    public Iterator<Object> getKeyValues() {
        // Without a model, an empty iterator is returned instead of null.
        if (tableModel != null) {
            return tableModel.getKeyValues();
        }
        return Collections.emptyIterator();
    }

    @Override
    public void dispose() {
        // Only the table model is disposed; the table and its helpers stay in place.
        if (tableModel != null) {
            tableModel.dispose();
        }
    }

    @Override
    public void release() {
        // The model is kept, and only its temporary cache is cleared after the superclass releases
        // its part.
        super.release();
        if (tableModel != null) {
            tableModel.clearTempCache();
        }
    }

    public Element getElement() {
        return site.getElement();
    }

    @Override
    public void clearItemFilter() {
        if (!isLoading()) {
            filter = null;
            rowSorter.setRowFilter(null);
            dataLoadCallback.onSuccess(table.getRowCount());
            dataLoadCallback.onFilter(table.getRowCount(), -1);
        }
    }

    /**
     * Returns true when filter.validate() passes and false when it throws InvalidNodeException;
     * any other exception passes to the caller.
     */
    private boolean checkInvalidFilter() {
        try {
            filter.validate();
            return true;
        } catch (InvalidNodeException ex) {
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the top bar: the results toolbar stretches horizontally with weightx 1, the find
        // toolbar keeps its natural size to its right, and jPanel1 sits at the top of the panel.
        jPanel1 = new JPanel();
        jToolBarResults = new JToolBar();
        jToolBarFind = new JToolBar();
        jTextFieldFind = new JTextField();
        jButtonFind = new JButton();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new GridBagLayout());

        // A fixed height of 26 pixels; the width of 16 is only a minimum, because the horizontal
        // fill stretches the toolbar.
        jToolBarResults.setMaximumSize(new Dimension(16, 26));
        jToolBarResults.setMinimumSize(new Dimension(16, 26));
        jToolBarResults.setPreferredSize(new Dimension(16, 26));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jToolBarResults, gridBagConstraints);

        jToolBarFind.setRollover(true);

        jTextFieldFind.setMaximumSize(new Dimension(150, 26));
        jTextFieldFind.setMinimumSize(new Dimension(150, 26));
        jTextFieldFind.setPreferredSize(new Dimension(150, 26));
        // Pressing Enter in the field runs the same search as the find button.
        jTextFieldFind.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTextFieldFindKeyPressed(evt);
            }
        });
        jToolBarFind.add(jTextFieldFind);

        jButtonFind.setIcon(AppUiIcons.FIND);
        jButtonFind.setToolTipText("Localizar texto");
        // A non-focusable button does not take keyboard focus when clicked, so focus stays where
        // it was.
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

        jPanel1.add(jToolBarFind, new GridBagConstraints());

        add(jPanel1, BorderLayout.PAGE_START);
    }

    /**
     * Only the Enter key starts a search; other keys edit the field as usual.
     */
    private void jTextFieldFindKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            findNext();
        }
    }

    private void jButtonFindActionPerformed(ActionEvent evt) {
        findNext();
    }

    /**
     * Created in initComponents; init later fills jToolBarResults with action buttons.
     */
    private JButton jButtonFind;
    private JPanel jPanel1;
    private JTextField jTextFieldFind;
    private JToolBar jToolBarFind;
    private JToolBar jToolBarResults;
}
