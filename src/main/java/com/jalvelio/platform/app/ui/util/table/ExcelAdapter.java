/*
 * Copies the selected cells of a JTable to the system clipboard as tab-separated text, one line
 * per row, which spreadsheets can paste. The constructor binds the menu shortcut plus C to this
 * listener while the table has focus, and actionPerformed then calls copy without headers. Each
 * cell's text comes from its renderer when that renderer is a JLabel, so the clipboard gets what
 * the user sees.
 */
package com.jalvelio.platform.app.ui.util.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;

public class ExcelAdapter implements ActionListener {

	private final Clipboard clipboard;
	private final JTable table;
	
	public ExcelAdapter(JTable table) {
		this.table=table;
		// The platform's menu shortcut modifier is used, and false makes the stroke fire on key
		// press.
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask(), false);

		this.table.registerKeyboardAction(this, "Copy", copy,
				JComponent.WHEN_FOCUSED);
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * Get the table associated with this adapter.
	 * @return JTable
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Invoked when the copy shortcut (menu shortcut key + C) is pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the "Copy" command registered in the constructor triggers a copy.
		if (e.getActionCommand().compareTo("Copy") == 0) {
			copy(false);
		}
	}
	
	public void copy(boolean includeHeader) {
		StringBuilder strb = new StringBuilder();
		// Every selected row is paired with every selected column, so rows {1,3} and columns {0,2}
		// give a 2 by 2 block.
		int numcols = table.getSelectedColumnCount();
		int numrows = table.getSelectedRowCount();
		int[] rowsselected = table.getSelectedRows();
		int[] colsselected = table.getSelectedColumns();

		//  Copy Headers
		if (includeHeader) {
			for (int j = 0; j < numcols; j++) {
				strb.append(table.getTableHeader().getColumnModel().getColumn(colsselected[j]).getHeaderValue().toString());
				if (j < numcols - 1) {
					strb.append("\t");
				}
			}
			strb.append("\n");
		}
		
		// Copy Cell Contents
		for (int i = 0; i < numrows; i++) {
			for (int j = 0; j < numcols; j++) {
				int row = rowsselected[i];
				int column = colsselected[j];
				
				// A column with no renderer of its own falls back to the table's default for its
				// class, as the table does when painting.
				TableCellRenderer cellRenderer = table.getColumnModel().getColumn(column).getCellRenderer();
				if (cellRenderer==null) cellRenderer = table.getDefaultRenderer(table.getColumnClass(column));
				
				Object cellValue = table.getValueAt(row, column);
				Component renderer = cellRenderer.getTableCellRendererComponent(table, cellValue, false, false, row, column);
				String strValue=null;
				// Non-label renderers such as checkboxes give no text, so the model value's
				// toString is used instead; a null value or null label text leaves the cell empty
				// between its tabs.
				if (renderer instanceof JLabel)	{
					strValue = ((JLabel)renderer).getText();
					if (strValue!=null) {
						strb.append(strValue);
					}
				} else if (cellValue!=null) {
					strb.append(cellValue);
				}
				if (j < numcols - 1) {
					strb.append("\t");
				}
			}
			strb.append("\n");
		}
		// Every row ends in a newline, so cutting one character removes just that; an empty
		// selection still puts an empty string on the clipboard.
		if (strb.length()>0) {
			//  Remove trailing newline character
			strb.setLength(strb.length()-1);
		}
		StringSelection strSel = new StringSelection(strb.toString());
		clipboard.setContents(strSel, strSel);
		
	}
	
}
