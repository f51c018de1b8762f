/*
 * Browses the tables of a JDBC connection through a tree on the left and a details area on the
 * right. The tree lists catalogs, schemas and tables; the right side shows either an empty panel
 * or the selected table's columns. load fetches all tables once through a GetSqlTablesOperation
 * and builds the tree. Selecting a table fetches its columns through a GetSqlColumnsOperation the
 * first time and caches them on the tree item. load stores the model context and the connection
 * that the selection handler uses later, so it must run before any table is selected.
 */
package com.jalvelio.platform.app.ui.edit.connection;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.tree.DefaultRootTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemCellRenderer;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.app.ui.util.tree.TreeUtil;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.resource.CoreIcons;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlColumnsResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlTablesOperation;
import com.jalvelio.platform.core.runtime.connection.jdbc.GetSqlTablesResult;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlTable;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class JdbcConnectionTablesPanel extends JPanel {

	/**
	 * Read-only view of a column list: index 0 gives the name, index 1 the type name, and any
	 * other index yields null. The list is held by reference.
	 */
	private class ColumnsTableModel extends AbstractTableModel {

		private final String[] columnNames = { "Coluna", "Tipo" };

		private List<SqlColumn> sqlColumns;

		public ColumnsTableModel(List<SqlColumn> sqlColumns) {
			this.sqlColumns = sqlColumns;
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return sqlColumns.get(rowIndex).getName();
			} else if (columnIndex == 1) {
				return sqlColumns.get(rowIndex).getTypeName();
			}
			return null;
		}

		@Override
		public int getRowCount() {
			return sqlColumns.size();
		}

	}

	/**
	 * Catalog node whose value is the catalog name.
	 */
	private static class CatalogTreeItem extends DefaultTreeItem<TreeItem, String> {

		@Override
		public Icon getIcon() {
			return CoreIcons.DATABASE;
		}

		/**
		 * Looks only at direct children, so a catalog whose tables all sit under schemas reports
		 * false.
		 */
		public boolean containsTable() {
			for (int i = 0; i < getChildCount(); i++) {
				TreeItem child = getChild(i);
				if (child instanceof TableTreeItem) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Schema node whose value is the schema name; it sits either under a catalog or directly under
	 * the root.
	 */
	private static class SchemaTreeItem extends DefaultTreeItem<TreeItem, String> {

		@Override
		public Icon getIcon() {
			return CoreIcons.DATABASE;
		}

	}

	/**
	 * Table node whose value is the SqlTable; columns stays null until the first selection fetches
	 * them, and after that the cached list is reused.
	 */
	private static class TableTreeItem extends DefaultTreeItem<TreeItem, SqlTable> {

		private List<SqlColumn> columns;

		@Override
		public Icon getIcon() {
			return CoreIcons.TABLE;
		}

		public void setColumns(List<SqlColumn> columns) {
			this.columns = columns;
		}

		public List<SqlColumn> getColumns() {
			return columns;
		}

	}

	/**
	 * Stored by load and read later by the selection handler to build the column query.
	 */
	private ModelContext modelContext;
	
	private JdbcConnection jdbcConnection;
	
	/**
	 * Replaced on every load, which also discards the column lists cached in the previous tree.
	 */
	private DefaultTreeItemModel treeModel;

	/**
	 * A single table reused for every selection; only its model is swapped.
	 */
	private JTable columnsTable;

    private JPanel panelEmpty;
    private JPanel panelTableInfo;
    private JPanel jPanelRight;
    private JScrollPane jScrollPaneTree;
    private JSplitPane jSplitPane1;
    private JTree jTree;

	/**
	 * The two right-hand panels are built once here and swapped into jPanelRight as the selection
	 * changes.
	 */
	public JdbcConnectionTablesPanel() {
        initComponents();
        GuiBuilder.configureScrollPane(jScrollPaneTree);

        jTree.setCellRenderer(new DefaultTreeItemCellRenderer());

        panelEmpty = new JPanel();
        panelTableInfo = new JPanel(new java.awt.BorderLayout());
        columnsTable = new JTable();
        // Multiple-interval selection together with column selection lets the user select blocks
        // of cells.
        columnsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        columnsTable.setColumnSelectionAllowed(true);
        panelTableInfo.add(GuiBuilder.createScrollPane(columnsTable), java.awt.BorderLayout.CENTER);
	}

	/**
	 * Runs the tables query synchronously; any failure, including a null context or connection, is
	 * rethrown as a RuntimeException with its cause before the tree is touched.
	 */
	public void load(ModelContext modelContext, JdbcConnection jdbcConnection) {
		this.modelContext = modelContext;
		this.jdbcConnection = jdbcConnection;

		GetSqlTablesResult tablesResult = null;
		try {
			GetSqlTablesOperation tablesOperation =
				new GetSqlTablesOperation(modelContext.getModel().getId(), jdbcConnection.getId());
			tablesResult = (GetSqlTablesResult) modelContext.getEngineService().executeOperation(tablesOperation);
		} catch (Exception ex) {
			throw new RuntimeException("Erro na obten\u00e7\u00e3o das tabelas.", ex);
		}

		DefaultRootTreeItem<TreeItem, Object> rootTreeItem = new DefaultRootTreeItem<TreeItem, Object>();
		treeModel = new DefaultTreeItemModel(rootTreeItem);
		CatalogTreeItem catalogTreeItem = null;
		SchemaTreeItem schemaTreeItem = null;
		List<CatalogTreeItem> catalogTreeItems = new ArrayList<CatalogTreeItem>();
		// A catalog or schema node is reused only while consecutive tables share it, so a name
		// that reappears later gets a second node. Example: C1/S1/T1, C1/S1/T2, C1/S2/T3, then T4
		// with no catalog in S3 gives C1 holding S1 (T1, T2) and S2 (T3), plus S3 (T4) at the
		// root.
		for (SqlTable sqlTable : tablesResult.getTables()) {
			// An empty catalog means none, and the table goes under its schema or the root;
			// getCatalog and getSchema must not return null, or isEmpty throws.
			if (!sqlTable.getCatalog().isEmpty()) {
				if ((catalogTreeItem == null) || !catalogTreeItem.getValue().equals(sqlTable.getCatalog())) {
					catalogTreeItem = new CatalogTreeItem();
					catalogTreeItem.setValue(sqlTable.getCatalog());
					rootTreeItem.addChild(catalogTreeItem);
					catalogTreeItems.add(catalogTreeItem);
					// Clearing the schema forces a new schema node under the new catalog, even
					// when the schema name matches the previous one.
					schemaTreeItem = null;
				}
			} else {
				catalogTreeItem = null;
			}
			if ((schemaTreeItem == null) || !schemaTreeItem.getValue().equals(sqlTable.getSchema())) {
				// An empty schema clears the current schema, so the table attaches to the catalog
				// or the root.
				if (!sqlTable.getSchema().isEmpty()) {
					schemaTreeItem = new SchemaTreeItem();
					schemaTreeItem.setValue(sqlTable.getSchema());
					if (catalogTreeItem != null) {
						catalogTreeItem.addChild(schemaTreeItem);
					} else {
						rootTreeItem.addChild(schemaTreeItem);
					}
				} else {
					schemaTreeItem = null;
				}
			}
			TableTreeItem tableTreeItem = new TableTreeItem();
			tableTreeItem.setValue(sqlTable);
			// Tables attach to the innermost open level: the schema, otherwise the catalog,
			// otherwise the root.
			if (schemaTreeItem != null) {
				schemaTreeItem.addChild(tableTreeItem);
			} else if (catalogTreeItem != null) {
				catalogTreeItem.addChild(tableTreeItem);
			} else {
				rootTreeItem.addChild(tableTreeItem);
			}
		}
		jTree.setModel(treeModel);
		// Catalogs holding only schemas are expanded so the schemas show at once
		for (CatalogTreeItem catalogTreeItemToExpand : catalogTreeItems) {
			if (!catalogTreeItemToExpand.containsTable()) {
				jTree.expandPath(catalogTreeItemToExpand.getTreePath());
			}
		}
		// On every load the divider is reset and the right side is emptied, because any earlier
		// selection belonged to the old tree.
		jSplitPane1.setDividerLocation(AppUiConstants.DEFAULT_HORIZONTAL_DIVIDER_LOCATION);

        jPanelRight.removeAll();
        jPanelRight.add(panelEmpty, java.awt.BorderLayout.CENTER);

        // After children are swapped, validate and repaint make Swing lay out and draw the new
        // contents.
        validate();
        repaint();
	}

	/**
	 * Returns null when nothing is selected or the selected node is not a table.
	 */
	public SqlTable getSelectedTable() {
		TreeItem selectedTreeItem = (TreeItem) jTree.getLastSelectedPathComponent();
		if (selectedTreeItem instanceof TableTreeItem) {
			return ((TableTreeItem) selectedTreeItem).getValue();
		}
		return null;
	}

	/**
	 * Can also return null for a selected table whose column fetch failed, because the list is set
	 * only on success.
	 */
	public List<SqlColumn> getSelectedTableColumns() {
		TreeItem selectedTreeItem = (TreeItem) jTree.getLastSelectedPathComponent();
		if (selectedTreeItem instanceof TableTreeItem) {
			return ((TableTreeItem) selectedTreeItem).getColumns();
		}
		return null;
	}

    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        jScrollPaneTree = new JScrollPane();
        jTree = new JTree();
        jPanelRight = new JPanel();

        setLayout(new BorderLayout());

        jSplitPane1.setBorder(null);

        // With the root hidden, catalogs, schemas or tables show as top-level entries, and root
        // handles keep them expandable.
        jTree.setRootVisible(false);
        jTree.setShowsRootHandles(true);
        jTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTreeMousePressed(evt);
            }
        });
        jTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTreeValueChanged(evt);
            }
        });
        jScrollPaneTree.setViewportView(jTree);

        jSplitPane1.setLeftComponent(jScrollPaneTree);

        jPanelRight.setLayout(new BorderLayout());
        jSplitPane1.setRightComponent(jPanelRight);

        add(jSplitPane1, BorderLayout.CENTER);
    }

    /**
     * Columns are fetched only when the item has none cached. On failure an error is shown and the
     * right side stays as it was; the cursor is reset in finally in both cases.
     */
    private void jTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
    	TreeItem selectedTreeItem = (TreeItem) jTree.getLastSelectedPathComponent();
		if (selectedTreeItem instanceof TableTreeItem) {
			TableTreeItem tableTreeItem = (TableTreeItem) selectedTreeItem;
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (tableTreeItem.getColumns() == null) {
					// The table is identified to the engine by its complete table name within the
					// stored connection.
					GetSqlColumnsOperation operation = new GetSqlColumnsOperation(modelContext.getModel().getId(), jdbcConnection.getId(), tableTreeItem.getValue().getCompleteTableName());
					GetSqlColumnsResult columnsResult = (GetSqlColumnsResult) modelContext.getEngineService().executeOperation(operation);
					tableTreeItem.setColumns(columnsResult.getColumns());
				}

				ColumnsTableModel tableModel = new ColumnsTableModel(tableTreeItem.getColumns());
				columnsTable.setModel(tableModel);

		        jPanelRight.removeAll();
		        jPanelRight.add(panelTableInfo, java.awt.BorderLayout.CENTER);

		        validate();
		        repaint();
			} catch (Exception ex) {
				GuiHelper.showError(this, "Erro na obten\u00e7\u00e3o das colunas da tabela.", ex);
			} finally {
				setCursor(Cursor.getDefaultCursor());
			}
		} else {
	        // A non-table selection, or a cleared selection, shows the empty panel.
	        jPanelRight.removeAll();
	        jPanelRight.add(panelEmpty, java.awt.BorderLayout.CENTER);

	        validate();
	        repaint();
		}
    }

    private void jTreeMousePressed(java.awt.event.MouseEvent evt) {
    	TreeUtil.expandIfLeftClicked(jTree, evt);
    }

}
