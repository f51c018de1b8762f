/*
 * Shows grouped results one level at a time in a sortable table, with a toolbar to step between
 * levels, copy cells and export. showResults takes a GroupViewResult and opens on its last level.
 * showLevel then fetches that level's table model, installs it with a new row sorter and puts the
 * shared cell renderer on every column. The level field is state shared by the four arrow buttons
 * and updateLevelButtonsEnabledStates, which enables each button by comparing level with the
 * transformation's level count. clearResults disposes the held result and puts back an empty
 * model, and copy and export stay disabled until showResults runs.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.action.ActionCopyAll;
import com.jalvelio.platform.app.ui.util.action.ActionCopySelection;
import com.jalvelio.platform.app.ui.util.action.ActionCopySelectionWithHeader;
import com.jalvelio.platform.app.ui.util.action.ActionExport;
import com.jalvelio.platform.app.ui.util.action.ActionSelectAll;
import com.jalvelio.platform.app.ui.util.action.ActionSelectColumn;
import com.jalvelio.platform.app.ui.util.action.ActionSelectRow;
import com.jalvelio.platform.app.ui.util.io.AbstractTableExportData;
import com.jalvelio.platform.app.ui.util.io.ExportFileDialog;
import com.jalvelio.platform.app.ui.util.table.DataTable;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class GroupViewResultsPanel extends javax.swing.JPanel {

	/**
	 * Formats each cell by the field type of its model column, so text and alignment follow the
	 * data type even after the user drags columns into a new order. It casts the table's model to
	 * GroupViewTableModel, which showLevel installs just before it assigns this renderer.
	 */
	private static class ResultsTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

		public ResultsTableCellRenderer() {

		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The super call still applies the selection colours, focus border and font; only the
			// text and alignment are replaced afterwards.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			GroupViewTableModel tableModel = (GroupViewTableModel) table.getModel();
			// Columns can be reordered in the view. For example, if model column 2 is dragged to
			// the front, view column 0 maps to model column 2, and that column's field type is the
			// one used.
			int modelColumn = table.convertColumnIndexToModel(column);
			FieldType fieldType = tableModel.getFieldType(modelColumn);

			setText(ElementFieldValueFormatter.getText(fieldType, value));
			setHorizontalAlignment(ElementFieldValueFormatter.getHorizontalAlignament(fieldType));

			return this;
		}

	}

	/**
	 * Calls exportData when triggered, so each export reads whatever level the table shows at that
	 * moment.
	 */
	private class MyActionExportData extends ActionExport {
		public MyActionExportData() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			exportData();
		}

	}

	/**
	 * Export source over the visible table. The column indexes it receives are view indexes, so
	 * each is turned into a model index before the field type is looked up. It reads the
	 * tableModel field at call time, so the field types always belong to the level currently
	 * shown.
	 */
	private class GroupViewResultsExportData extends AbstractTableExportData {
		public GroupViewResultsExportData() {
			super(table);
		}

		@Override
		public FieldType getFieldType(int index) {
			int modelIndex = table.convertColumnIndexToModel(index);
			return tableModel.getFieldType(modelIndex);
		}

		@Override
		public String getInitialFileName() {
			return initialExportFileName;
		}
	}

	private GroupTransformation groupTransformation;
	private GroupViewTableModel tableModel;
	private JTable table;
	/**
	 * Index of the level on screen: -1 before any results, 0 after clearResults, otherwise from 0
	 * to the level count minus one.
	 */
	private int level;
	private final JPopupButton popupButtonCopy;
	private final TableSelectCopyHelper tableSelectCopyHelper;
	private final MyActionExportData actionExportData;
	private final ResultsTableCellRenderer cellRenderer;
	private final String initialExportFileName;
	/**
	 * The panel holds this result until clearResults disposes it and sets it to null.
	 */
	private GroupViewResult groupViewResult;

	/**
	 * Creates new form GroupViewResultsPanel
	 */
	public GroupViewResultsPanel(String initialExportFileName) {
		this.initialExportFileName = initialExportFileName;
		groupTransformation = null;
		groupViewResult = null;

		initComponents();

		GuiBuilder.configureToolBar(jToolBar1);
		GuiBuilder.configureScrollPane(jScrollPane1);

		// A single renderer instance serves every column of every level, because each call sets
		// its text and alignment afresh.
		cellRenderer = new ResultsTableCellRenderer();

		table = new DataTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setCellSelectionEnabled(true);
		// A right press on a cell outside the current selection first moves the selection to that
		// one cell, so the popup's copy and select actions work on the clicked cell. A right press
		// inside an existing selection keeps the whole selection.
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int row = table.rowAtPoint(e.getPoint());
					int column = table.columnAtPoint(e.getPoint());

					if (!table.isCellSelected(row, column)) {
						table.setRowSelectionInterval(row, row);
						table.setColumnSelectionInterval(column, column);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});

		jScrollPane1.setViewportView(table);

		level = -1;

		// One helper is shared by the popup menu actions and the toolbar copy button, so both act
		// on the same selection.
		tableSelectCopyHelper = new TableSelectCopyHelper(this, table, true);

		ActionSelectAll actionSelectAll = new ActionSelectAll(tableSelectCopyHelper);
		ActionSelectRow actionSelectRow = new ActionSelectRow(tableSelectCopyHelper);
		ActionSelectColumn actionSelectColumn = new ActionSelectColumn(tableSelectCopyHelper);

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

		jToolBar1.addSeparator();

		popupButtonCopy = GuiBuilder.createTableCopyToolBarPopupButton(tableSelectCopyHelper);
		// Copy and export start disabled; showResults enables them and clearResults disables them
		// again.
		popupButtonCopy.setEnabled(false);
		jToolBar1.add(popupButtonCopy);

		jToolBar1.addSeparator();

		actionExportData = new MyActionExportData();
		JButton buttonExport = GuiBuilder.createToolBarButton(actionExportData, false);
		actionExportData.setEnabled(false);
		jToolBar1.add(buttonExport);
	}

	/**
	 * The empty model goes in before the result is disposed, so the table stops showing that
	 * result's data first. Setting level to 0 while groupTransformation is null makes
	 * updateLevelButtonsEnabledStates disable all four arrows.
	 */
	public void clearResults() {
		table.setModel(new DefaultTableModel());

		if (this.groupViewResult != null) {
			this.groupViewResult.dispose();
			this.groupViewResult = null;
		}

		groupTransformation = null;
		tableModel = null;
		actionExportData.setEnabled(false);
		popupButtonCopy.setEnabled(false);
		level = 0;
		updateLevelButtonsEnabledStates();
	}

	/**
	 * Requires a non-null result. The view opens on the deepest level. For example, a level count
	 * of 3 gives level 2, which enables the left arrows and disables the right ones.
	 */
	public void showResults(GroupViewResult groupViewResult) {
		groupTransformation = groupViewResult.getGroupTransformation();
		this.groupViewResult = groupViewResult;
		level = groupTransformation.getLevelCount() - 1;

		showLevel(level);

		popupButtonCopy.setEnabled(true);
		actionExportData.setEnabled(true);
	}

	/**
	 * The wait cursor is restored in finally even when fetching the model throws, and the
	 * exception still reaches the arrow handlers, which report it. Each model gets its own
	 * TableRowSorter because a sorter is tied to one model. The renderer is assigned again after
	 * every model change so that all columns of the new level use it.
	 */
	private void showLevel(int level) {
		try {
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

			tableModel = groupViewResult.getGroupViewTableModel(level);

			table.setModel(tableModel);
			table.setRowSorter(new TableRowSorter<GroupViewTableModel>(tableModel));

			for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
				table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
			}

			updateLevelButtonsEnabledStates();
		} finally {
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		}

	}

	/**
	 * The left pair is enabled when level > 0, and the right pair when level < levelCount - 1.
	 * With a level count of 1, all four stay disabled; with 3 at level 1, all four are enabled.
	 */
	private void updateLevelButtonsEnabledStates() {
		if (groupTransformation != null) {
			jButtonAllLeft.setEnabled(level > 0);
			jButtonLeft.setEnabled(level > 0);

			jButtonRight.setEnabled(level < groupTransformation.getLevelCount() - 1);
			jButtonAllRight.setEnabled(level < groupTransformation.getLevelCount() - 1);
		} else {
			jButtonAllLeft.setEnabled(false);
			jButtonLeft.setEnabled(false);
			jButtonRight.setEnabled(false);
			jButtonAllRight.setEnabled(false);
		}
	}

	/**
	 * Opens the export dialog over this panel's window and disposes of it once setVisible returns.
	 */
	private void exportData() {
		@SuppressWarnings("resource")
		GroupViewResultsExportData exportData = new GroupViewResultsExportData();

		ExportFileDialog dlg = new ExportFileDialog(SwingUtilities.getWindowAncestor(this), exportData);
		dlg.setVisible(true);
		dlg.dispose();
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// The four arrow buttons are created disabled and only become usable after
		// updateLevelButtonsEnabledStates runs.
		jToolBar1 = new javax.swing.JToolBar();
		jButtonAllLeft = new javax.swing.JButton();
		jButtonLeft = new javax.swing.JButton();
		jButtonRight = new javax.swing.JButton();
		jButtonAllRight = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();

		setLayout(new java.awt.BorderLayout());

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);

		jButtonAllLeft.setIcon(AppUiIcons.ARROW_2_LEFT_ALL);
		jButtonAllLeft.setEnabled(false);
		jButtonAllLeft.setFocusable(false);
		jButtonAllLeft.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonAllLeft.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButtonAllLeft.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAllLeftActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonAllLeft);

		jButtonLeft.setIcon(AppUiIcons.ARROW_2_LEFT);
		jButtonLeft.setEnabled(false);
		jButtonLeft.setFocusable(false);
		jButtonLeft.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLeft.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButtonLeft.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLeftActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonLeft);

		jButtonRight.setIcon(AppUiIcons.ARROW_2_RIGHT);
		jButtonRight.setEnabled(false);
		jButtonRight.setFocusable(false);
		jButtonRight.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonRight.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButtonRight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRightActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonRight);

		jButtonAllRight.setIcon(AppUiIcons.ARROW_2_RIGHT_ALL);
		jButtonAllRight.setEnabled(false);
		jButtonAllRight.setFocusable(false);
		jButtonAllRight.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonAllRight.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButtonAllRight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAllRightActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonAllRight);

		// The toolbar sits above the table. The constructor later appends separators, the copy
		// popup button and the export button after the four arrows.
		add(jToolBar1, java.awt.BorderLayout.PAGE_START);
		add(jScrollPane1, java.awt.BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * The right arrow is enabled only while level < levelCount - 1, so the increment keeps level
	 * in range. A failure to load is shown in an error dialog.
	 */
	private void jButtonRightActionPerformed(ActionEvent evt) {
		level++;

		try {
			this.showLevel(level);
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro na exibição dos dados.", ex);
		}
	}

	/**
	 * Jumps to the deepest level, the same one showResults opens on.
	 */
	private void jButtonAllRightActionPerformed(ActionEvent evt) {
		level = groupTransformation.getLevelCount() - 1;

		try {
			this.showLevel(level);
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro na exibição dos dados.", ex);
		}
	}

	/**
	 * The left arrow is enabled only while level > 0, so the decrement never goes below 0.
	 */
	private void jButtonLeftActionPerformed(ActionEvent evt) {
		level--;

		try {
			this.showLevel(level);
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro na exibição dos dados.", ex);
		}
	}

	/**
	 * Jumps to level 0, the first level of the grouping.
	 */
	private void jButtonAllLeftActionPerformed(ActionEvent evt) {
		level = 0;

		try {
			this.showLevel(level);
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro na exibição dos dados.", ex);
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAllLeft;
	private javax.swing.JButton jButtonAllRight;
	private javax.swing.JButton jButtonLeft;
	private javax.swing.JButton jButtonRight;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JToolBar jToolBar1;
	// End of variables declaration//GEN-END:variables
}
