/*
 * Lets the user review and change the file and directory path properties of model nodes before
 * applying them. Each row of a ModelPathsTableModel holds a NodePropertyEntry; edits and chosen
 * paths go into the entry's new value and are checked against the engine's repository, with
 * invalid paths drawn in red. Selecting a row asks the ModelEditCallBack to select that node and
 * property in the editor. Only the Ok button copies the new values into the real properties;
 * Cancel closes without touching them.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.pathchooser.DefaultPathChooser;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class EditModelPathsDialog extends OkDialog {

	private ModelPathsTableModel tableModel;
	private EngineService engine;
	private ModelEditCallBack callBack;

	/**
	 * Draws a fresh "..." button in the select-path column whatever the cell value is; a renderer
	 * component only paints, so clicks are handled by the table's mouse listener instead.
	 */
	private static class JTableButtonRenderer implements TableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JButton button = new JButton();
			button.setText("...");
			return button;
		}
	}

	private static class JTableButtonPathChooserMouseListener extends MouseAdapter {
		private final JTable table;

		public JTableButtonPathChooserMouseListener(JTable table) {
			this.table = table;
		}

		public void mouseClicked(MouseEvent e) {
			int column = table.getColumnModel().getColumnIndexAtX(e.getX());
			// Turns the click height into a row by plain division, which assumes equal row
			// heights: with 16-pixel rows a click at y=45 falls in row 2.
			int row = e.getY() / table.getRowHeight();

			// Only clicks on an existing row inside the select-path column open a chooser; clicks
			// elsewhere, or below the last row, are ignored.
			if (row < table.getRowCount() && row >= 0 && column == ModelPathsTableModel.SELECT_PATH_COLUMN) {
				ModelPathsTableModel tableModel = (ModelPathsTableModel) table.getModel();
				NodePropertyEntry entry = tableModel.getPathProperties().get(row);
				String selectedPath = null;

				if (entry.getPathProperty().getType() == PropertyType.FILE_PATH) {
					// Files and directories are picked with a false or true second argument;
					// properties of any other type get no chooser and selectedPath stays null, so
					// nothing changes.
					selectedPath = DefaultPathChooser.getPathChooser().selectPath("", false);

				} else if (entry.getPathProperty().getType() == PropertyType.DIRECTORY_PATH) {
					selectedPath = DefaultPathChooser.getPathChooser().selectPath("", true);
				}
				if (selectedPath != null) {
					// The chosen path is stored only as the entry's new value and re-validated at
					// once so the red marking updates; an engine failure is rethrown unchecked.
					entry.setNewPropertyValue(selectedPath);
					try {
						tableModel.validatePathProperty(row);
					} catch (EngineException ex) {
						throw new RuntimeException("Erro ao validar caminho no servidor", ex);
					}
					// Refreshes every row so the new path and its validity are redrawn.
					tableModel.fireTableDataChanged();
				}

			}
		}
	}

	/**
	 * Inner renderer for the path column that keeps the default text and only recolours it from
	 * the entry's validity.
	 */
	private class InvalidPathRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			ModelPathsTableModel model = (ModelPathsTableModel) table.getModel();
			NodePropertyEntry pathEntry = model.getPathProperties().get(row);
			if (pathEntry.isValid()) {
				if (isSelected) {
					setForeground(Color.WHITE);
				} else {
					setForeground(Color.BLACK);
				}
			} else {
				// Invalid paths are red on white even when the row is selected, so they stay
				// visible inside the selection.
				setForeground(Color.RED);
				setBackground(Color.WHITE);
			}

			return this;
		}
	}

	/**
	 * Creates new form EditModelPathsDialog
	 */
	public EditModelPathsDialog(java.awt.Window parent, List<NodePropertyEntry> pathProperties, EngineService engine,
			ModelEditCallBack callBack) {
		super(parent);
		initComponents();

		// The generated JTable is swapped for a PropertyTable; this must happen before the setup
		// below, because all of it is applied to the new table now held in jTablePaths.
		jScrollPane1.remove(jTablePaths);

		// Substitutes the JTable by a PropertyTable supporting alternate color
		// rows:
		jTablePaths = new PropertyTable();
		jScrollPane1.add(jTablePaths);
		jScrollPane1.setViewportView(jTablePaths);

		this.engine = engine;
		this.callBack = callBack;

		setTitle("Editor de Caminhos do Modelo");

		tableModel = new ModelPathsTableModel(pathProperties, engine);
		try {
			// Every path is validated before the model is attached, so rows are coloured correctly
			// on first display; an engine failure aborts construction with an unchecked exception.
			tableModel.validatePaths();
		} catch (EngineException ex) {
			throw new RuntimeException("Erro ao validar caminho no servidor", ex);
		}

		jTablePaths.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTablePaths.setModel(tableModel);
		// Widths come from the dialog's preferred width, which initComponents sets to 600: columns
		// 0 and 1 get 150, column 2 gets 300 - 38 = 262, and the button column is fixed at 20;
		// AUTO_RESIZE_OFF keeps them as set.
		int totalTableWidth = getPreferredSize().width;

		jTablePaths.getColumnModel().getColumn(0).setPreferredWidth(totalTableWidth / 4);
		jTablePaths.getColumnModel().getColumn(1).setPreferredWidth(totalTableWidth / 4);
		jTablePaths.getColumnModel().getColumn(2).setPreferredWidth((totalTableWidth / 2) - 38);
		jTablePaths.getColumnModel().getColumn(3).setMinWidth(20);
		jTablePaths.getColumnModel().getColumn(3).setMaxWidth(20);
		jTablePaths.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		jTablePaths.getColumnModel().getColumn(ModelPathsTableModel.PATH_COLUMN)
				.setCellRenderer(new InvalidPathRenderer());

		TableCellRenderer buttonRenderer = new JTableButtonRenderer();
		jTablePaths.getColumnModel().getColumn(ModelPathsTableModel.SELECT_PATH_COLUMN)
				.setCellRenderer(buttonRenderer);
		jTablePaths.addMouseListener(new JTableButtonPathChooserMouseListener(jTablePaths));

		// Adds selection listener for table
		jTablePaths.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Selection may be cleared (e.g. when the table data is refreshed)
				if (jTablePaths.getSelectedRow() < 0) {
					return;
				}
				// The wait cursor is shown only while the callback runs.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Node node = tableModel.getPathProperties().get(jTablePaths.getSelectedRow()).getNode();
				String propertyId = tableModel.getPathProperties().get(jTablePaths.getSelectedRow()).getPathProperty()
						.getId();
				callBack.selectNode(node, propertyId);
				setCursor(Cursor.getDefaultCursor());
			}
		});

		setLocationRelativeTo(parent);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		jTablePaths = new javax.swing.JTable();
		jPanelBottom = new javax.swing.JPanel();
		jButtonOk = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setPreferredSize(new java.awt.Dimension(600, 500));

		jScrollPane1.setPreferredSize(new java.awt.Dimension(375, 200));

		jTablePaths.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { { null, null, null, null },
				{ null, null, null, null }, { null, null, null, null }, { null, null, null, null } },
				new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		jScrollPane1.setViewportView(jTablePaths);

		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jPanelBottom.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));

		jButtonOk.setText("Ok");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		jPanelBottom.add(jButtonOk);

		jButtonCancel.setText("Cancelar");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jPanelBottom.add(jButtonCancel);

		getContentPane().add(jPanelBottom, java.awt.BorderLayout.SOUTH);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonOkActionPerformed
		// Only entries with a new value are written back, so untouched rows keep their current
		// property values; the dialog then closes with a true result.
		for (NodePropertyEntry entry : tableModel.getPathProperties()) {
			if (entry.hasNewValue()) {
				entry.getPathProperty().setValue(entry.getNewPropertyValue());
			}
		}
		closeOkDialog(true);
	}// GEN-LAST:event_jButtonOkActionPerformed

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonCancelActionPerformed
		// New values live only in the entries, so closing here leaves every property as it was.
		closeOkDialog(false);
	}// GEN-LAST:event_jButtonCancelActionPerformed

	protected boolean showOkDialog() {
		return super.showOkDialog();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOk;
	private javax.swing.JPanel jPanelBottom;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTablePaths;
	// End of variables declaration//GEN-END:variables

}
