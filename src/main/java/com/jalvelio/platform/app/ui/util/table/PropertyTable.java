/*
 * Table for property models in which each cell, not each column, gets its own renderer and editor.
 * For every cell, configureCellRendererAndEditor picks a renderer and editor registered for that
 * row and column, or else a renderer shared per PropertyType and a new PropertyTableCellEditor. It
 * stores them in per-column EachRowRenderer and EachRowEditor objects installed on the column.
 * Setting a model rebuilds all of this and drops custom registrations, and model events redo the
 * affected rows before the base table handles them. Cells are configured only when the model is a
 * PropertyTableModel.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PropertyTable extends AdvancedTable {

	/**
	 * Records a renderer registered for one cell, so later reconfiguration of that cell keeps it.
	 */
	private static class CustomCellRenderer {
		private int row;
		private int col;
		private TableCellRenderer renderer;
	}
	
	private static class CustomCellEditor {
		private int row;
		private int col;
		private TableCellEditor editor;
	}

	/**
	 * One EachRowRenderer per column index, made on first use by getRowRenderer and replaced by
	 * configureAllCellRenderersAndEditors.
	 */
	private HashMap<Integer,EachRowRenderer> rowRenderersByCol=null;
	private HashMap<Integer,EachRowEditor> rowEditorsByCol=null;
	/**
	 * One renderer per PropertyType is shared by all cells of that type, while editors are made
	 * per cell.
	 */
	private EnumMap<PropertyType,TableCellRenderer> renderersByPropertyType=null;
	/**
	 * Searched linearly by row and column; lookups return the first entry matching a cell.
	 */
	private List<CustomCellRenderer> customCellRenderers;
	private List<CustomCellEditor> customCellEditors;
	
	public PropertyTable() {
		super();
		this.getTableHeader().setReorderingAllowed(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowHeight(18);
	}

	@Override
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
		configureAllCellRenderersAndEditors();
	}

	/**
	 * Takes effect at once in the column's row renderer and is kept so
	 * configureCellRendererAndEditor reuses it; a later setModel clears it.
	 */
	public void setCustomCellRenderer(int row, int col, TableCellRenderer tableCellRenderer) {
		if (customCellRenderers==null) customCellRenderers = new ArrayList<CustomCellRenderer>();
		CustomCellRenderer customCellRenderer = new CustomCellRenderer();
		customCellRenderer.row=row;
		customCellRenderer.col=col;
		customCellRenderer.renderer=tableCellRenderer;
		customCellRenderers.add(customCellRenderer);
		getRowRenderer(col).setRendererAt(row, tableCellRenderer);
	}

	public void setCustomCellEditor(int row, int col, TableCellEditor tableCellEditor) {
		if (customCellEditors==null) customCellEditors = new ArrayList<CustomCellEditor>();
		CustomCellEditor customCellEditor = new CustomCellEditor();
		customCellEditor.row=row;
		customCellEditor.col=col;
		customCellEditor.editor=tableCellEditor;
		customCellEditors.add(customCellEditor);
		getRowEditor(col).setEditorAt(row, tableCellEditor);
	}

	/**
	 * The cell object serves as both renderer and editor, and an IllegalArgumentException is
	 * thrown if it names another table.
	 */
	public void setConfigurableCell(ConfigurableTableCell configurableTableCell) {
		if (!configurableTableCell.getTable().equals(this)) {
			throw new IllegalArgumentException("The configurable cell has a different table.");
		}
		setCustomCellRenderer(configurableTableCell.getRow(), configurableTableCell.getColumn(), configurableTableCell);
		setCustomCellEditor(configurableTableCell.getRow(), configurableTableCell.getColumn(), configurableTableCell);
	}

	protected EachRowEditor getRowEditor(int col) {
		EachRowEditor rowEditor = rowEditorsByCol.get(col);
		if (rowEditor==null) {
			rowEditor = new EachRowEditor(this);
			rowEditorsByCol.put(col, rowEditor);
		}
		return rowEditor;
	}
	
	protected EachRowRenderer getRowRenderer(int col) {
		EachRowRenderer rowRenderer = rowRenderersByCol.get(col);
		if (rowRenderer==null) {
			rowRenderer = new EachRowRenderer();
			rowRenderersByCol.put(col, rowRenderer);
		}
		return rowRenderer;
	}
	
	private TableCellRenderer getCustomCellRenderer(int row, int col) {
		if (customCellRenderers!=null) {
			for (CustomCellRenderer customCellRenderer : customCellRenderers) {
				if (customCellRenderer.row==row && customCellRenderer.col==col) {
					return customCellRenderer.renderer;
				}
			}
		}
		return null;
	}

	private TableCellEditor getCustomCellEditor(int row, int col) {
		if (customCellEditors!=null) {
			for (CustomCellEditor customCellEditor : customCellEditors) {
				if (customCellEditor.row==row && customCellEditor.col==col) {
					return customCellEditor.editor;
				}
			}
		}
		return null;
	}
	
	protected void configureCellRendererAndEditor(int row, int column) {
		if (getModel() instanceof PropertyTableModel) {
			PropertyTableModel propertyTableModel = (PropertyTableModel)getModel();

			PropertyType propertyType = propertyTableModel.getCellPropertyType(row, column);
			// Cells the model gives no type are handled as TEXT.
			if (propertyType==null) propertyType=PropertyType.TEXT;
			TableCellRenderer renderer = getCustomCellRenderer(row,column);
			if (renderer==null) {
				renderer = renderersByPropertyType.get(propertyType);
				if (renderer==null) {
					// Built once per type and cached, so for example all TEXT cells share one
					// instance.
					renderer = new PropertyTableCellRenderer(propertyTableModel);
					renderersByPropertyType.put(propertyType, renderer);
				}
			}

			getRowRenderer(column).setRendererAt(row,renderer);
			// The same per-column EachRowRenderer is installed each time, and it selects a
			// renderer by row.
			getColumnModel().getColumn(column).setCellRenderer(getRowRenderer(column));

			TableCellEditor editor = getCustomCellEditor(row,column);
			if (editor == null) {
				// Each cell without a custom editor gets a new one bound to its row, column and
				// the table font.
				editor = new PropertyTableCellEditor(propertyTableModel, row, column, getFont());
			}
			getRowEditor(column).setEditorAt(row,editor);
			getColumnModel().getColumn(column).setCellEditor(getRowEditor(column));
		}
	}

	protected void configureAllCellRenderersAndEditors() {
		// Custom renderers and editors are forgotten here, so they must be registered after
		// setModel.
		customCellRenderers=null;
		customCellEditors=null;
		rowRenderersByCol=new HashMap<Integer,EachRowRenderer>();
		rowEditorsByCol=new HashMap<Integer,EachRowEditor>();
		renderersByPropertyType = new EnumMap<PropertyType,TableCellRenderer>(PropertyType.class);
		
		if (getModel() instanceof PropertyTableModel) {
			// Every cell is visited: a model of 5 rows and 2 columns makes ten calls.
			for (int row=0; row<getRowCount(); row++) {
				for (int column=0; column<getColumnCount(); column++) {
					configureCellRendererAndEditor(row, column);
				}
			}
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		if (e.getType()==TableModelEvent.INSERT || e.getType()==TableModelEvent.DELETE) {
			// A first row of -1 is the header-row event and reconfigures nothing.
			if (e.getFirstRow()!=-1) {
				// Rows below an insert or delete shift index, so everything from the first changed row to
				// the end is redone. Inserting at 3 into 10 rows redoes rows 3 to 10.
				for (int row=e.getFirstRow(); row<getRowCount(); row++) {
					for (int column=0; column<getColumnCount(); column++) {
						configureCellRendererAndEditor(row, column);
					}
				}
			}
		} else if (e.getType()==TableModelEvent.UPDATE) {
			if (e.getFirstRow()!=-1) {
				// Updates redo only the stated rows, capped at the row count, so a whole-table
				// update whose last row is Integer.MAX_VALUE stops at getRowCount.
				for (int row=e.getFirstRow(); row<=e.getLastRow() && row<getRowCount(); row++) {
					for (int column=0; column<getColumnCount(); column++) {
						configureCellRendererAndEditor(row, column);
					}
				}
			}
		}
		// Cells are reconfigured first, so the base table's handling of the event already sees the
		// new renderers and editors.
		super.tableChanged(e);
	}

}
