/*
 * Shows one element's fields as a table of field, value and type, read from a MemoryData record.
 * It also reports which single field and value the user selected. ElementTableModel serves the
 * cells from the shared field list and data. One renderer draws the first two columns, with icons,
 * bold link fields and formatted values. With null data no table is built and the user gets a
 * warning.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Cria uma tabela com os campos e valores de um elemento. 
 */
@SuppressWarnings("serial")
class TableElementViewPanel extends ElementViewPanel {
	/**
	 * Rows follow the order of the ListMap, and every cell is reported as a text property.
	 */
	private static class ElementTableModel extends AbstractPropertyTableModel
			implements PropertyTableModel {
		private static final String[] columnNames = new String[] {"Campo", "Valor", "Tipo"};
		
		private ListMap<ElementField> fields;
		private MemoryData data;
		
		public ElementTableModel(ListMap<ElementField> fields, MemoryData data) {
			this.fields = fields;
			this.data = data;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}
		
		@Override
		public PropertyType getCellPropertyType(int row, int column) {
			return PropertyType.TEXT;
		}
		
		@Override
		public int getRowCount() {
			return fields.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 returns the Field itself so the renderer can pick its icon. Column 1
			// returns the stored value, except OBJECT fields, which get null. Column 2 returns the
			// field type, and any other column returns null.
			Field field = this.fields.get(rowIndex);
			if (columnIndex == 0) {
				return field;
			} else if (columnIndex == 1) {
				if (field.getFieldType() != FieldType.OBJECT) {
					return data.getFieldValue(field);
				} else {
					return null;
				}
			} else if (columnIndex == 2) {
				return fields.get(rowIndex).getFieldType();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Non-static so it can read the panel's data and fields to style link fields and format
	 * values.
	 */
	private class ElementTableCellRenderer extends DefaultTableCellRenderer 
			implements TableCellRenderer {
		private Font plainFont = null;
		private Font boldFont = null;
			
		public ElementTableCellRenderer() {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, 
				int row, int column) {
			
			// Sempre zeramos a cor da fonte antes de renderizar a célula.
			setForeground(Color.BLACK);
			
			// Fazemos a renderização de modo padrão.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// Fonts are taken once from the first rendered cell's default font; the bold one is
			// derived from it and reused afterwards.
			if (plainFont == null) {
				plainFont = getFont();
				boldFont = plainFont.deriveFont(Font.BOLD);
			}
			
			// Each branch sets icon and font itself. The one renderer component paints every cell
			// and would otherwise keep the previous cell's settings.
			if (column == 0) {
				// Valor é o Field deste registro.
				if (value instanceof ElementField) {
					ElementField field = (ElementField) value;
					if (field instanceof LinkField) {
						LinkField elementRefField = (LinkField) field;
						// A link field with a linked element is drawn bold with that element's
						// icon. It turns light gray when this record holds null for it.
						if (elementRefField.getLinkedElement() != null) {
							// Mostra o ícone do elemento relacionado ao campo.
							setIcon(elementRefField.getLinkedElement().getIcon(IconType.SMALL));
							setFont(boldFont);
							Object fieldValue = data.getFieldValue(field);
							if (fieldValue == null) {
								// Muda a cor da fonte do registro.
								setForeground(Color.LIGHT_GRAY);
							}
						} else {
							setIcon(field.getIcon(IconType.SMALL));
							setFont(plainFont);
						}
					} else {
						setIcon(field.getIcon(IconType.SMALL));
						setFont(plainFont);
					}
				}
			} else if (column == 1) {
				setIcon(null);
				// Alguns campos precisam formatar o valor para exibição
				ElementField field = fields.get(row);
				// The row index is used directly on fields to find the field whose value is being
				// formatted.
				setText(ElementFieldValueFormatter.getText(field, value));
			}
			return this;
		}
	}
	
	private JTable jTable;
	private ElementTableModel tableModel;
	private ListMap<ElementField> fields;
	private MemoryData data;

	public TableElementViewPanel(ElementViewPanel.ElementViewListener listener,
			ListMap<ElementField> fields, MemoryData data) throws AppException {
		super(listener);
		this.fields = fields;
		this.data = data;
		
		initComponents();
		this.init();
	}

	private void init() throws AppException {
		try {
			// With null data no model or table is created and only a warning is shown.
			if (data != null) {
				this.tableModel = new ElementTableModel(fields, data);
				this.jTable = new JTable(tableModel);				

				// Renderizador dos campos (nomes e ícones) e dos valores.
				TableCellRenderer cellRenderer = new ElementTableCellRenderer();
				// Only the field and value columns use the custom renderer; the type column keeps
				// the default one.
				this.jTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
				this.jTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
				
				this.jTable.setCellSelectionEnabled(true);
				JScrollPane scrollPane = GuiBuilder.createScrollPane(jTable);
				add(scrollPane, BorderLayout.CENTER);
			}
			else {
				this.tableModel = null;
				GuiHelper.showWarning(this, "Não foram encontrados dados para este elemento.");
			}
		}
		catch (Exception ex) {
			// Any failure while building is wrapped in AppException, which the constructor
			// propagates.
			throw new AppException("Erro na inicialização do painel.", ex);
		}
	}

	@Override
	public ElementField getSelectedField() {
		// Returns a field only when exactly one row is selected; none or several give null.
		if (jTable.getSelectedRowCount() == 1) {
			int row = jTable.getSelectedRow();
			return fields.get(row);
		}
		else
			return null;
	}

	@Override
	public Object getSelectedFieldValue() {
		if (jTable.getSelectedRowCount() == 1) {
			int row = jTable.getSelectedRow();
			// The value is read straight from data, so an OBJECT field returns its stored value
			// here even though the table shows its value cell as null.
			return data.getFieldValue(fields.get(row));
		}
		else
			return null;
	}
	
	@Override
	public boolean supportsSelectedField() {
		return true;
	}
	
    private void initComponents() {
        setLayout(new BorderLayout());
    }
}
